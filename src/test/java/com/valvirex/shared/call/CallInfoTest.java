/*
 * Checks the call layer's parsing on plain values: how CallInfo takes the caller number from its
 * append JSON, how RemoteUri splits and joins "value@TYPE", and which URI AddMoreDataModel builds
 * for a device.
 */
package com.valvirex.shared.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.shared.DeviceType;

import org.junit.Test;

/**
 * The parsing rules of the call layer: the caller number in a call's extra data, and remote URIs.
 */
public class CallInfoTest {

    @Test
    public void appendGivesTheCallerNumberOnlyWhenItNamesOne() {
        CallInfo info = new CallInfo();
        info.setCallerNumber("old");

        // A caller_number key replaces the number. JSON without that key, or an empty string,
        // leaves the number as it was, while append itself is stored in each case.
        info.setAppend("{\"caller_number\":\"100\"}");
        assertEquals("100", info.getCallerNumber());
        assertEquals("{\"caller_number\":\"100\"}", info.getAppend());

        info.setAppend("{\"other\":\"x\"}");
        assertEquals("100", info.getCallerNumber());
        assertEquals("{\"other\":\"x\"}", info.getAppend());

        info.setAppend("");
        assertEquals("100", info.getCallerNumber());
        assertEquals("", info.getAppend());
    }

    @Test
    public void remoteUriSplitsValueAndType() {
        // Split at the @: "10001**pwd" is the value, CONFNO is the type, and getUri rebuilds the
        // whole string.
        RemoteUri conference = new RemoteUri("10001**pwd@CONFNO");
        assertEquals("10001**pwd", conference.getUriValue());
        assertEquals(DeviceType.CONFNO, conference.getRemoteType());
        assertEquals("10001**pwd@CONFNO", conference.getUri());

        assertEquals("1234@SOFT", RemoteUri.generateUri("1234", DeviceType.SOFT));
        // An unknown type name, or no @ at all, gives a null type, while getUriValue on a string
        // without @ returns the whole string.
        assertNull(RemoteUri.getRemoteTypeByUri("1234@NOTATYPE"));
        assertNull(RemoteUri.getRemoteTypeByUri("1234"));
        assertEquals("1234", RemoteUri.getUriValue("1234"));
    }

    @Test
    public void addedContactIsDialledByNumberElseById() {
        AddMoreDataModel device = new AddMoreDataModel();
        device.setDeviceType(DeviceType.HARD.getValue());
        // With no dial number set, the device id builds the URI, giving 77@HARD.
        device.setDeviceId(77);
        assertEquals("77@HARD", device.getRemoteUrl());

        device.setDeviceType(DeviceType.H323.getValue());
        device.setDialNumber("10.0.0.9");
        assertEquals("10.0.0.9@H323", device.getRemoteUrl());
    }
}
