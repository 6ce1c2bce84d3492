/*
 * Tests ContactUtils in two ways. One test renders contact states into words through
 * updateDeviceState. The other reads the phone's contacts through a registered ContentProvider
 * that answers the contacts query and then one phone query per contact. The test checks that each
 * phone number becomes its own entry, with spaces and dashes removed.
 */
package com.valvirex.android.business.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.po.UserPhoneContactModel;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.util.JsonUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a DepartmentsMumber from JSON holding only the state and renders it into fresh views.
     * It returns just the text, and ignores the ImageView.
     */
    private String shownState(String state) {
        TextView text = new TextView(context);
        ContactUtils.updateDeviceState(JsonUtils.fromJson("{\"state\":\"" + state + "\"}", DepartmentsMumber.class),
                new ImageView(context), text);
        return text.getText().toString();
    }

    @Test
    public void aContactsStateIsShownInWords() {
        // "InCall" maps to incall, "idle" to online and "busy" to offline, each followed by " /".
        assertEquals(context.getString(R.string.incall) + " /", shownState("InCall"));
        assertEquals(context.getString(R.string.online) + " /", shownState("idle"));
        assertEquals(context.getString(R.string.offline) + " /", shownState("busy"));
    }

    /** The phone's address book: Ann with two numbers, Bob with none. */
    public static class AddressBook extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The contacts query returns two rows, ids 1 and 2. Any other URI is answered as a
            // phone query.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                contacts.addRow(new Object[]{"1", "Ann"});
                contacts.addRow(new Object[]{"2", "Bob"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only a selection ending in "=1", the first contact's id, gets numbers. Any other
            // contact gets an empty cursor and so yields no entries.
            if (selection.endsWith("=1")) {
                phones.addRow(new Object[]{"138-0000 1111"});
                phones.addRow(new Object[]{"+86 139"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void thePhonesContactsAreReadOneEntryANumber() {
        // Registers the provider under ContactsContract.AUTHORITY, so the resolver's contact
        // queries reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        List<UserPhoneContactModel> contacts = ContactUtils.readAllContacts(context);
        // Both entries come from the first contact, one for each number; the second contact has no
        // numbers and adds nothing. "138-0000 1111" becomes "13800001111" and "+86 139" becomes
        // "+86139".
        assertEquals(2, contacts.size());
        assertEquals("Ann", contacts.get(0).getName());
        assertEquals("13800001111", contacts.get(0).getPhone());
        assertEquals("+86139", contacts.get(1).getPhone());
    }
}
