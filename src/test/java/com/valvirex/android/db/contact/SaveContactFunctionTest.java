/*
 * Feeds SaveContactFunction a Retrofit response built by hand: its X-JalroVik headers carry the
 * enterprise settings, and its body is a zip of contact JSON files. A status of "0" stores the
 * members, departments and meeting rooms in the user's tables and the header and head.json values
 * in the enterprise preferences. A status of "1011" empties the tables, resets those preferences
 * and marks the stored login as outside the enterprise. A login for USER_ID must be saved before
 * the function runs, because the tables and preferences are read per user.
 * ContactZipExtractFunction is also checked on its own: it must unpack into folders.
 */
package com.valvirex.android.db.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrovik.net.api.ContactZipExtractFunction;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterprisePreferences2;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The contact download: its headers reach the enterprise preferences, its archive the contact
 * tables, and "removed from the enterprise" clears both.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveContactFunctionTest {

    /**
     * The same id is used to save the login, to build the function and to read the preferences
     * back, so all three refer to one user.
     */
    private static final long USER_ID = 12;

    /**
     * Collects the what codes the function sends to the processor, so 244 can check the first one.
     */
    private final List<Integer> sent = new ArrayList<>();

    private final DatabaseAccessor accessor = new DatabaseAccessor();

    private static Response<ResponseBody> response(String status, byte[] body) {
        // The enterprise name is percent-encoded. 232 reads it back as "Acme Ltd", which shows the
        // function decodes it.
        Headers headers = new Headers.Builder().add("X-JalroVik-Status", status)
                .add("X-JalroVik-EnterpriseName", "Acme%20Ltd").add("X-JalroVik-AdminName", "Ann")
                .add("X-JalroVik-IsAdmin", "true").add("X-JalroVik-ApplyToJoin", "true").build();
        return Response.success(ResponseBody.create(MediaType.parse("application/zip"), body), headers);
    }

    /**
     * Builds a five-entry zip. depMembers.json and groupMembers.json hold one member each.
     * departments.json holds one department, one group and one meeting room. head.json carries
     * version 3 and enterprise id e1.
     */
    private static byte[] archive() throws Exception {
        String[][] entries = {
                {"depMembers.json", "[{\"uId\":5,\"departmentId\":\"d1\",\"name\":\"Eve\",\"number\":\"1001\"}]"},
                {"groupMembers.json", "[{\"uId\":6,\"departmentId\":\"g1\",\"name\":\"Fay\"}]"},
                {"departments.json", "{\"departments\":[{\"id\":\"d1\",\"name\":\"Sales\"}],"
                        + "\"groups\":[{\"id\":\"g1\",\"name\":\"Team\"}],"
                        + "\"meetingRooms\":[{\"id\":\"r1\",\"meetingNumber\":\"9001\"}]}"},
                {"head.json", "{\"version\":3,\"ruleVersion\":1,\"enterpriseId\":\"e1\"}"},
                // a file in a folder that has no entry of its own
                {"photos/5.json", "{}"}};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive must be closed before toByteArray at 193. Closing the ZipOutputStream writes
        // its central directory; without that the bytes are not a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void theContactsZipUnpacksIntoItsFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contacts");
        ResponseBody body = ResponseBody.create(MediaType.parse("application/zip"), archive());
        // extractZip reports success, and 201 shows photos/5.json exists as a file. The extractor
        // therefore had to create the photos folder itself, since the archive has no entry for it.
        assertTrue(new ContactZipExtractFunction(dir).extractZip(body));
        assertTrue(new File(dir, "photos/5.json").isFile());
    }

    /**
     * Reads every row of a table from DBManager's user database, which belongs to the login saved
     * at 215.
     */
    private <T> List<T> rows(Class<T> table) throws Exception {
        return DBManager.getUserDBHelper().getDao(table).queryForAll();
    }

    @Test
    public void archiveFillsTheContactsAndRemovalClearsThem() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setId(USER_ID);
        LoginResponse login = new LoginResponse();
        login.setUserProfile(profile);
        // The login starts inside the enterprise, so 241 can see the removal switch the flag to
        // false.
        login.setUserInEnterprise(true);
        accessor.saveLoginResponse(login);
        // The processor only records the what codes, so the test can inspect what the function
        // reports.
        SaveContactFunction function = new SaveContactFunction(new BusinessModuleProcessor() {
            @Override
            public void sendMessage(int what, Object obj) {
                sent.add(what);
            }
        }, accessor, USER_ID);

        // Status "0" is returned as 0 once the archive has been stored.
        assertEquals(0, (int) function.apply(response("0", archive())));
        List<DepartmentsMumber> members = rows(DepartmentsMumber.class);
        // The member from depMembers.json and the member from groupMembers.json both land in the
        // DepartmentsMumber table. Each is stamped with version 3 from head.json.
        assertEquals(2, members.size());
        for (DepartmentsMumber member : members) {
            assertEquals(3, member.getVersion());
        }
        // Two rows: the department d1 and the group g1 share one table.
        assertEquals(2, rows(AllDepartments.Department.class).size());
        assertEquals("9001", rows(CloudMeetingRoom.class).get(0).getMeetingNumber());
        EnterprisePreferences2 enterprise = EnterprisePreferences2.getInstance();
        assertEquals("Acme Ltd", enterprise.getEnterpriseName(USER_ID));
        assertEquals("Ann", enterprise.getCreatorName(USER_ID));
        assertTrue(enterprise.isAdmin(USER_ID));
        // The ApplyToJoin header is the value read back through isAdminCheckEnabled.
        assertTrue(enterprise.isAdminCheckEnabled(USER_ID));
        // The enterprise id comes from head.json, not from a header.
        assertEquals("e1", enterprise.getEnterpriseId(USER_ID));
        assertEquals(3, EnterprisePreferences.getInstance().getVersion(USER_ID));

        // With status 1011 the empty body is never unpacked, and the status itself is returned.
        assertEquals(1011, (int) function.apply(response("1011", new byte[0])));
        assertEquals(0, rows(DepartmentsMumber.class).size());
        assertFalse(accessor.getLoginResponse().getUserInEnterprise());
        // The removal resets the stored enterprise id to an empty string and the version to 0.
        assertEquals("", enterprise.getEnterpriseId(USER_ID));
        assertEquals(0, EnterprisePreferences.getInstance().getVersion(USER_ID));
        assertEquals(5019, (int) sent.get(0));
    }
}
