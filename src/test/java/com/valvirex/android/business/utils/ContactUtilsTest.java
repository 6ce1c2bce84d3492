package com.valvirex.android.business.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String shownState(String state) {
        TextView text = new TextView(context);
        ContactUtils.updateDeviceState(JsonUtils.fromJson("{\"state\":\"" + state + "\"}", DepartmentsMumber.class),
                new ImageView(context), text);
        return text.getText().toString();
    }

    @Test
    public void aContactsStateIsShownInWords() {
        assertEquals(context.getString(R.string.incall) + " /", shownState("InCall"));
        assertEquals(context.getString(R.string.online) + " /", shownState("idle"));
        assertEquals(context.getString(R.string.offline) + " /", shownState("busy"));
    }
}
