/*
 * Groups six screen-size values as public static final int constants, each named after its own
 * value, such as SCREEN_SIZE_720 holding 720.
 */
package com.valvirex.android.enterprise;

public class ScreenDimens {

    public final static int SCREEN_SIZE_1280 = 1280;

    public final static int SCREEN_SIZE_1206 = 1206;

    public final static int SCREEN_SIZE_2280 = 2280;

    public final static int SCREEN_SIZE_1920 = 1920;

    public final static int SCREEN_SIZE_1080 = 1080;

    public final static int SCREEN_SIZE_720 = 720;
}
