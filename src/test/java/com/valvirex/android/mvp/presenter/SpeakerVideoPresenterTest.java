/*
 * Tests SpeakerVideoPresenter with a SpeakerView written as a lambda and an IServiceAIDL built as
 * a dynamic proxy. The first test records the pages the presenter turns the view to as the locked
 * participant changes. The second captures the layout string the presenter hands to
 * setCustomLayout after a roster update. bindView comes before the other calls in both tests.
 */
package com.valvirex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.remote.IServiceAIDL;

import com.valvirex.android.mvp.view.SpeakerView;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.RosterInfo;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakerVideoPresenterTest {

    @Test
    public void theBoundSpeakerViewTurnsToTheLockedParticipant() {
        List<Integer> pages = new ArrayList<>();
        // SpeakerView has a single method, so every page the presenter sends is appended to the
        // list.
        SpeakerView view = pages::add;
        SpeakerVideoPresenter presenter = new SpeakerVideoPresenter(RuntimeEnvironment.getApplication());
        presenter.bindView(view);

        presenter.setLockedPid(5);
        // Locking the same pid a second time adds nothing, which is why the list holds only one 5.
        presenter.setLockedPid(5);
        // Clearing turns the view to page 0 and resets the locked pid to 0.
        presenter.clearLockedPid();

        assertEquals(Arrays.asList(5, 0), pages);
        assertEquals(0, presenter.getLockedPid());
    }

    @Test
    public void aParticipantWhoseChairmanIsAbsentSeesTheContentAndOneOther() {
        String[] layout = new String[1];
        IServiceAIDL service = (IServiceAIDL) Proxy.newProxyInstance(IServiceAIDL.class.getClassLoader(),
                new Class<?>[]{IServiceAIDL.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setCustomLayout")) {
                        layout[0] = (String) args[0];
                    }
                    return method.getName().equals("getUserProfileCurrent") ? new UserProfile() : null;
                });
        SpeakerVideoPresenter presenter = new SpeakerVideoPresenter(RuntimeEnvironment.getApplication());
        presenter.bindView((SpeakerView) page -> { });
        presenter.setService(service);
        // The chairman uri "9@HARD" matches none of the participants 1, 2 or 3 in the roster
        // below.
        presenter.setChairmanUri("9@HARD");

        // Participants 1 and 3 are in the roster, and participant 2 sends content.
        presenter.updateLayout(new Gson().fromJson("{contentSenderPid: 2, rosterElements: [{participantId: 1},"
                + " {participantId: 3}], contentRosterElements: [{participantId: 2}]}", RosterInfo.class));

        // The pattern requires participant 2 to appear before participant 1; the \D after each id
        // keeps 2 from matching a longer id such as 21.
        assertTrue(layout[0], layout[0].matches(".*\"participantId\":2\\D.*\"participantId\":1\\D.*"));
    }
}
