package android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

/**
 * Small string helpers: emptiness, defaults, number parsing, the device locale and the clipboard.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * The value as text, or the default when the value is null or empty.
     */
    public static String valueOrDefault(Object value, String defaultValue) {
        String text = value == null ? null : value.toString();
        return isEmpty(text) ? defaultValue : text;
    }

    public static long parseLong(String value, long defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The device locale as language_COUNTRY, e.g. "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
