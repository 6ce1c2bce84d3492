package android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the app reports about the device: screen, maker, model, system, memory, CPU and an id.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * The largest heap this app may use, in bytes (capped at Integer.MAX_VALUE).
     */
    public static int getMaxMemory() {
        return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    }

    /**
     * The CPU as /proc/cpuinfo names it (its Hardware or model name line), else the board's
     * hardware name.
     */
    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // fall through to the board's name
        }
        return Build.HARDWARE;
    }

    /**
     * The device's Android id, or the build serial where there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.SERIAL;
    }

    public static DeviceInfo getDeviceInfo() {
        return new DeviceInfo(Resources.getSystem().getDisplayMetrics());
    }

    public static final class DeviceInfo {
        private final int screenWidth;
        private final int screenHeight;

        DeviceInfo(DisplayMetrics metrics) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public String getModel() {
            return Build.MODEL;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public int getApiLevel() {
            return Build.VERSION.SDK_INT;
        }
    }
}
