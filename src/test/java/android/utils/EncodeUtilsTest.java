/*
 * Checks EncodeUtils against strings encoded with Android's Base64. A meeting link whose
 * parameters are themselves encoded must be recognised and decode back exactly. Plain, malformed
 * or null input must be rejected, with the given default returned. cutString must shorten by chars
 * without splitting a surrogate pair.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilsTest {

    private static String base64(String text) {
        // NO_WRAP keeps each encoding on one line, so the compared strings carry no line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void meetingLinkAndItsParametersDecode() {
        String link = "joinMeeting?number=10001&pwd=" + base64("8531") + "&displayName=" + base64("周会 Weekly");
        String encoded = base64(link);

        assertTrue(EncodeUtils.isBase64(encoded));
        assertEquals(link, EncodeUtils.decodeBase64(encoded, ""));
        assertEquals("周会 Weekly", EncodeUtils.decodeBase64(base64("周会 Weekly"), ""));
    }

    @Test
    public void plainParametersStayPlain() {
        // digits alone can be well-formed Base64, but they do not decode to text
        assertFalse(EncodeUtils.isBase64("12345678"));
        assertFalse(EncodeUtils.isBase64("meeting room"));
        assertFalse(EncodeUtils.isBase64(null));
        assertEquals("", EncodeUtils.decodeBase64("not base64!", ""));
        assertEquals("", EncodeUtils.decodeBase64(null, ""));
    }

    @Test
    public void cutStringKeepsSurrogatePairsWhole() {
        assertEquals("ab", EncodeUtils.cutString("abc", 2));
        // The emoji takes two chars, so a cut at 2 would end between its halves; only "a" is kept.
        assertEquals("a", EncodeUtils.cutString("a\uD83D\uDE00b", 2));
        assertEquals("short", EncodeUtils.cutString("short", 150));
    }
}
