/*
 * Puts the models the screens pass around into a Bundle under the keys they use, writes the Bundle
 * to a Parcel, rewinds it and reads it back. Every field set before writing is then checked on the
 * copy. The CallMode and PeerType constants must come back as the same instances, and RemoteUri
 * must keep its string unchanged.
 */
package com.valvirex.android.rest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The models the screens put into Intents and Bundles come back whole through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void intentExtrasSurviveParcelling() {
        UserProfile invited = new UserProfile();
        invited.setId(5);
        invited.setDisplayName("Ann");
        invited.setExtend("msg-1");
        ArrayList<UserProfile> invitations = new ArrayList<UserProfile>();
        invitations.add(invited);

        AddMoreDataModel contact = new AddMoreDataModel();
        // Only the device type HARD and id 77 are set, and the copy's remote url reads "77@HARD",
        // so both fields must survive the parcel.
        contact.setDeviceType(DeviceType.HARD.getValue());
        contact.setDeviceId(77);
        ArrayList<AddMoreDataModel> contacts = new ArrayList<AddMoreDataModel>();
        contacts.add(contact);

        UserDevice device = new UserDevice();
        device.setId(9);
        device.setType(DeviceType.HARD.getValue());

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("invitation_list", invitations);
        bundle.putParcelableArrayList("selected_contact_result", contacts);
        bundle.putParcelable("device", device);
        bundle.putParcelable("key_callmode", CallMode.CallMode_Observer);
        bundle.putParcelable("key_peer_type", PeerType.PeerType_Peer);
        // The uri string is compared verbatim after the round trip.
        bundle.putParcelable("key_remote_uri", new RemoteUri("10001**pwd@CONFNO"));

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The position is rewound to 0 because writing leaves it at the end, where reading would
        // find nothing.
        parcel.setDataPosition(0);
        // The test class loader lets the Bundle find the app's Parcelable classes when it reads
        // them back.
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        ArrayList<UserProfile> invitationsBack = back.getParcelableArrayList("invitation_list");
        assertEquals(5, invitationsBack.get(0).getId());
        assertEquals("Ann", invitationsBack.get(0).getDisplayName());
        assertEquals("msg-1", invitationsBack.get(0).getExtend());
        ArrayList<AddMoreDataModel> contactsBack = back.getParcelableArrayList("selected_contact_result");
        assertEquals("77@HARD", contactsBack.get(0).getRemoteUrl());
        UserDevice deviceBack = back.getParcelable("device");
        assertEquals(9, deviceBack.getId());
        assertEquals(DeviceType.HARD.getValue(), deviceBack.getType());
        // assertSame requires the CREATOR to hand back the existing constant rather than a new
        // object.
        assertSame(CallMode.CallMode_Observer, back.getParcelable("key_callmode"));
        assertSame(PeerType.PeerType_Peer, back.getParcelable("key_peer_type"));
        RemoteUri uriBack = back.getParcelable("key_remote_uri");
        assertEquals("10001**pwd@CONFNO", uriBack.getUri());
    }
}
