/*
 * Splits a remote address into a value and a DeviceType at the last "@" and joins them back for
 * getUri, toString and the parcel. The string constructor parses; the two-argument one stores its
 * arguments as given. A RemoteUri parcels as its joined string and is rebuilt by parsing that
 * string again.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;

/**
 * The address of a call's far end, written "value@TYPE": "10001@CONFNO", "1234@SOFT". A conference
 * password rides in the value, as in "10001**pwd@CONFNO".
 */
public class RemoteUri implements Parcelable {

    private static final String SEPARATOR = "@";

    private final String uriValue;

    private final DeviceType remoteType;

    public RemoteUri(String uri) {
        // Parses the text twice, once for each part. For "a@b@SOFT" the value is "a@b" and the
        // type is SOFT, since only the last "@" separates.
        this(getUriValue(uri), getRemoteTypeByUri(uri));
    }

    public RemoteUri(String uriValue, DeviceType remoteType) {
        this.uriValue = uriValue;
        this.remoteType = remoteType;
    }

    public String getUri() {
        return generateUri(uriValue, remoteType);
    }

    public String getUriValue() {
        return uriValue;
    }

    public DeviceType getRemoteType() {
        return remoteType;
    }

    /**
     * "value@TYPE"; the value alone when the type is unknown.
     */
    public static String generateUri(String uriValue, DeviceType remoteType) {
        // For example, ("10001", CONFNO) gives "10001@CONFNO" and ("10001", null) gives "10001".
        return remoteType == null ? uriValue : uriValue + SEPARATOR + remoteType.name();
    }

    /**
     * The part before the last "@", or the whole text when it has none.
     */
    public static String getUriValue(String uri) {
        if (uri == null) {
            return null;
        }
        int at = uri.lastIndexOf(SEPARATOR);
        // Both "1234@" and "1234" give the value "1234".
        return at < 0 ? uri : uri.substring(0, at);
    }

    /**
     * The type named after the last "@", or null when there is none or it names no type.
     */
    public static DeviceType getRemoteTypeByUri(String uri) {
        if (uri == null) {
            return null;
        }
        int at = uri.lastIndexOf(SEPARATOR);
        if (at < 0) {
            return null;
        }
        // Matching is exact and case-sensitive. "1234@soft" gives null, and getUri then drops the
        // suffix and returns just "1234".
        String type = uri.substring(at + 1);
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.name().equals(type)) {
                return deviceType;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the joined text, so the type goes out by name; createFromParcel parses it again
        // with the string constructor.
        dest.writeString(getUri());
    }

    public static final Creator<RemoteUri> CREATOR = new Creator<RemoteUri>() {
        @Override
        public RemoteUri createFromParcel(Parcel in) {
            return new RemoteUri(in.readString());
        }

        @Override
        public RemoteUri[] newArray(int size) {
            return new RemoteUri[size];
        }
    };

    @Override
    public String toString() {
        return getUri();
    }
}
