/*
 * Keeps the call screen's extra keys in one place, so the code that builds the intent and the code
 * that reads it agree. putExtra sets the action and seven extras in one step, and the getters read
 * them back one by one. The profile, device, peer type and call mode travel as Parcelables, so
 * putExtra needs objects whose classes implement Parcelable; any other object makes its cast fail
 * with ClassCastException.
 */
package com.valvirex.android.intent;

import android.content.Intent;
import android.os.Parcelable;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import java.util.ArrayList;

/**
 * The extras of an intent for the call screen: who is called or calls, how, and from where.
 */
public final class CallIntent {

    public static final String EXTRA_USER_PROFILE = "call.user_profile";
    public static final String EXTRA_DEVICE = "call.device";
    public static final String EXTRA_PEER_TYPE = "call.peer_type";
    public static final String EXTRA_CALL_MODE = "call.call_mode";
    public static final String EXTRA_REMOTE_URI = "call.remote_uri";
    public static final String EXTRA_REMOTE_PHONE = "call.remote_phone";
    public static final String EXTRA_LOCAL_TYPE = "call.local_type";
    /**
     * putExtra sets neither the call index nor the alias, so getCallIndex returns -1 and
     * getCallAliasString returns null unless those extras were put on the intent some other way.
     */
    public static final String EXTRA_CALL_INDEX = "call.call_index";
    public static final String EXTRA_CALL_ALIAS = "call.call_alias";

    private CallIntent() {
    }

    public static void putExtra(Intent intent, String action, UserProfile userProfile, UserDevice device,
                                PeerType peerType, CallMode callMode, String remoteUri, String remotePhone,
                                String localType) {
        // Any action the intent already had is replaced.
        intent.setAction(action);
        // The casts only select the Parcelable overload of putExtra; a null argument is stored as
        // a null extra.
        intent.putExtra(EXTRA_USER_PROFILE, (Parcelable) userProfile);
        intent.putExtra(EXTRA_DEVICE, (Parcelable) device);
        intent.putExtra(EXTRA_PEER_TYPE, (Parcelable) peerType);
        intent.putExtra(EXTRA_CALL_MODE, (Parcelable) callMode);
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri);
        intent.putExtra(EXTRA_REMOTE_PHONE, remotePhone);
        intent.putExtra(EXTRA_LOCAL_TYPE, localType);
    }

    public static CallMode getCallMode(Intent intent) {
        // getParcelableExtra takes its return type from the caller, so an extra of another class
        // under this key fails here with ClassCastException.
        return intent.getParcelableExtra(EXTRA_CALL_MODE);
    }

    public static PeerType getPeerType(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PEER_TYPE);
    }

    public static String getRemoteUriString(Intent intent) {
        return intent.getStringExtra(EXTRA_REMOTE_URI);
    }

    public static String getRemotePhone(Intent intent) {
        return intent.getStringExtra(EXTRA_REMOTE_PHONE);
    }

    public static String getLocalType(Intent intent) {
        return intent.getStringExtra(EXTRA_LOCAL_TYPE);
    }

    public static UserDevice getDevice(Intent intent) {
        return intent.getParcelableExtra(EXTRA_DEVICE);
    }

    public static int getCallIndex(Intent intent) {
        // Returns -1 when the extra is absent, which callers can test for.
        return intent.getIntExtra(EXTRA_CALL_INDEX, -1);
    }

    public static ArrayList<String> getCallAliasString(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_CALL_ALIAS);
    }
}
