/*
 * Checks that DatabaseAccessor stores the login, call records and news messages in the Robolectric
 * application's databases and reads them back. Saving a login response makes its user the active
 * one in MasterDBHelper. Each test saves a login before touching call records or news, because
 * those are stored for the logged-in user. The test at 105 shows this for news: after logging in
 * as 10, the accessor's news helper is the same instance DBManager gives for user 10.
 */
package com.valvirex.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.MasterDBHelper;
import com.valvirex.android.db.helper.NewsDBHelper;
import com.valvirex.android.enterprise2.NewsManager;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The login data, call records and news messages round trip through the given helpers and
 * DatabaseAccessor.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Shared by the tests in this class. At 57 and 104 a fresh DatabaseAccessor reads the data
     * back, so those assertions do not depend on the instance that saved it.
     */
    private final DatabaseAccessor accessor = new DatabaseAccessor();

    /**
     * Derives every field from userId so the assertions can predict them. For user 8 the device id
     * is 80 and the key is "key8", which 59 and 60 check. Every response carries the same
     * STATIC_ID, and 52 to 58 show that the later of two saves is the one read back.
     */
    private static LoginResponse loginResponse(long userId, String name) {
        UserProfile profile = new UserProfile();
        profile.setId(userId);
        profile.setDisplayName(name);
        UserDevice device = new UserDevice();
        device.setId(userId * 10);
        LoginResponse response = new LoginResponse();
        response.setId(LoginResponse.STATIC_ID);
        response.setUserProfile(profile);
        response.setUserDevice(device);
        response.setSecurityKey("key" + userId);
        return response;
    }

    @Test
    public void loginMakesTheUserActiveAndLogoutLeavesTheLastLoginUser() {
        accessor.saveLoginResponse(loginResponse(7, "Ann"));
        // The second login replaces the first, so the active user is 8 and not 7.
        accessor.saveLoginResponse(loginResponse(8, "Bob"));
        MasterDBHelper master = MasterDBHelper.getHelper(RuntimeEnvironment.getApplication());
        assertEquals(8, master.getActiveUser().getUserId());

        LoginResponse stored = new DatabaseAccessor().getLoginResponse();
        assertEquals("Bob", stored.getUserProfile().getDisplayName());
        assertEquals(80, stored.getUserDevice().getId());
        assertEquals("key8", stored.getSecurityKey());

        // Deleting the login data removes the stored response and the active user, but 65 shows
        // the last login user is still 8.
        accessor.deleteLoginData();
        assertNull(accessor.getLoginResponse());
        assertNull(master.getActiveUser());
        assertEquals(8, master.getLastLoginUser().getUserId());
        // The helper is closed here because this test opened it itself through getHelper.
        master.close();
    }

    /**
     * Saves one call with the given start time. The setter names setDailNumber and setRoompwd are
     * used as they stand.
     */
    private void call(String number, String password, long startTime) {
        CallRecord record = new CallRecord();
        record.setDailNumber(number);
        record.setRoompwd(password);
        record.setStartTime(startTime);
        accessor.createOrUpdateCallRecord(record);
    }

    @Test
    public void callRecordsListOldestFirstAndTheLatestCallOfANumberGivesItsPassword() {
        // A login comes first so the call records have a user to belong to.
        accessor.saveLoginResponse(loginResponse(9, "Cy"));
        call("10001", "old", 1);
        call("10002", null, 2);
        // 10001 is called a second time at start time 3, after the "old" call at time 1.
        call("10001", "new", 3);

        // The lookup by number returns the latest call of 10001, whose password is "new". A number
        // never called returns null.
        assertEquals("new", accessor.queryCallRecordByNumber("10001").getRoompwd());
        assertNull(accessor.queryCallRecordByNumber("10003"));
        List<CallRecord> records = accessor.listCallRecords();
        // There are three rows, so a second call to 10001 adds a record instead of replacing the
        // first. The list is ordered by start time: index 0 is the time-1 call and index 1 is
        // 10002 at time 2.
        assertEquals(3, records.size());
        assertEquals("old", records.get(0).getRoompwd());
        assertEquals("10002", records.get(1).getDailNumber());
    }

    @Test
    public void newsMessagesOfTheLoggedInUserAreSavedOnceAndReadBack() {
        accessor.saveLoginResponse(loginResponse(10, "Di"));
        NewsManager newsManager = NewsManager.getInstance();
        // m1 appears twice; the hasMessage check before saving keeps the second m1 out, so 106
        // counts 2 messages.
        for (String msgId : new String[] {"m1", "m2", "m1"}) {
            MessageData message = new MessageData();
            message.setMsgId(msgId);
            message.setTimestamp(1000);
            if (!newsManager.hasMessage(message, accessor)) {
                newsManager.saveMessage(message, accessor);
            }
        }
        NewsDBHelper news = new DatabaseAccessor().getNewsDBHelper();
        assertSame(news, DBManager.getNewsDBHelper(10));
        assertEquals(2, news.selectAllNewsMessage().size());
        MessageData other = new MessageData();
        other.setMsgId("m1");
        other.setTimestamp(1001);
        // m1 with timestamp 1001 is not found, so a stored message matches only when its timestamp
        // agrees as well as its msgId.
        assertFalse(newsManager.hasMessage(other, accessor));

        MessageData first = news.queryNewsMessageByMsgId("m1");
        // Marking m1 read and updating it leaves only m2 unread, so the unread count is 1.
        first.setRead(true);
        news.updateNewsMessage(first);
        assertEquals(1, news.queryNewsMessageNoReadCount(false));
    }
}
