/*
 * Types three entries into a ContactsCompletionView and completes each one. Each entry becomes a
 * Contact token whose validity depends on its text.
 */
package com.valvirex.android.business.multiCompleteTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsCompletionViewTest {

    @Test
    public void typedTextBecomesTokensValidForDigitsOrAnEmail() {
        ContactsCompletionView view = new ContactsCompletionView(RuntimeEnvironment.getApplication());
        // " 12345 " is trimmed to "12345" and is valid as digits; "bob" is invalid; an email
        // address is valid.
        for (String typed : new String[]{" 12345 ", "bob", "ann@example.com"}) {
            view.append(typed);
            view.performCompletion();
        }
        List<Contact> tokens = view.getObjects();
        assertEquals(3, tokens.size());
        assertEquals("12345", tokens.get(0).getNumber());
        assertTrue(tokens.get(0).isValid());
        assertFalse(tokens.get(1).isValid());
        assertTrue(tokens.get(2).isValid());
    }
}
