package android.utils;

/**
 * Text helpers for values read from URLs and pages.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static String orDefault(String text, String defaultText) {
        return text == null ? defaultText : text;
    }

    /**
     * The text, or the default when it is null or empty.
     */
    public static String textOrDefault(String text, String defaultText) {
        return isNotEmpty(text) ? text : defaultText;
    }
}
