package com.valvirex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;

import com.valvirex.android.mvp.view.SpeakerView;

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
        SpeakerView view = pages::add;
        SpeakerVideoPresenter presenter = new SpeakerVideoPresenter(RuntimeEnvironment.getApplication());
        presenter.bindView(view);

        presenter.setLockedPid(5);
        presenter.setLockedPid(5);
        presenter.clearLockedPid();

        assertEquals(Arrays.asList(5, 0), pages);
        assertEquals(0, presenter.getLockedPid());
    }
}
