/*
 * Handles the server response for a contact download. It first copies the enterprise status
 * headers into per-user preferences, then branches on a numeric status header. Status 1011 wipes
 * the contact table and the enterprise preferences and sends a delete message. Status 0, which is
 * also used when the header is missing or not numeric, clears the contact folder and unpacks the
 * zipped body into it with saveDataToFile; only if that succeeds does it empty the contact table
 * and reload it from the unpacked JSON with saveDataToDB. Any other status reloads already
 * unpacked files when no version is stored, and the status is returned to the next stage of the
 * reactive chain.
 */
package com.valvirex.android.db.contact;

import android.log.L;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.upgrade.UpgradeContract;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.EnterpriseStatusPreferences;
import com.valvirex.shared.Msg;
import com.google.gson.Gson;
import com.jalrovik.net.util.StringUtils;
import android.utils.DeviceInfoUtils;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SaveContactFunction implements Function<Response<ResponseBody>, Integer> {

    private static final String TAG = "SaveContactFunction";

    private BusinessModuleProcessor processor;
    private DatabaseAccessor mDBA;
    /**
     * Read once in the constructor, and resolveEntry checks every entry against it. saveDataToDB
     * and the reload branch fetch the contact folder from UpgradeContract again instead.
     */
    private File contactDir;
    /**
     * The key for every preference write in this class, so status, version and enterprise id are
     * stored per user.
     */
    private long userId;

    public SaveContactFunction(BusinessModuleProcessor processor, DatabaseAccessor databaseAccessor, long userId) {
        this.processor = processor;
        mDBA = databaseAccessor;
        this.userId = userId;
        contactDir = UpgradeContract.getInstance().getContactDir();
    }

    @Override
    public Integer apply(Response<ResponseBody> response) throws Exception {
        Boolean saved = false;
        if (!response.isSuccessful()) {
            throw new RuntimeException(response.message());
        }
        String statusHeader = response.headers().get("X-JalroVik-Status");
        String isAdmin = response.headers().get("X-JalroVik-IsAdmin");
        String enterpriseName = response.headers().get("X-JalroVik-EnterpriseName");
        // Only a non-empty name is URL-decoded and stored, and only then is the enterprise marked
        // active. An absent header leaves the stored name as it was.
        if (!StringUtils.isEmpty(enterpriseName) && enterpriseName != null) {
            enterpriseName = URLDecoder.decode(enterpriseName, "UTF-8");
            EnterpriseStatusPreferences.getInstance().setEnterpriseName(userId, enterpriseName);
            EnterpriseStatusPreferences.getInstance().setEnterpriseActive(userId, true);
        }
        String adminName = response.headers().get("X-JalroVik-AdminName");
        if (!StringUtils.isEmpty(adminName) && adminName != null) {
            adminName = URLDecoder.decode(adminName, "UTF-8");
            EnterpriseStatusPreferences.getInstance().setAdminName(userId, adminName);
        }
        String verified = response.headers().get("X-JalroVik-Verified");

        // Unlike the name headers, these values are stored as read, so a missing header is passed
        // on as null.
        EnterpriseStatusPreferences.getInstance().setIsAdmin(userId, isAdmin);
        EnterpriseStatusPreferences.getInstance().setVerified(userId, verified);

        String applyToJoin = response.headers().get("X-JalroVik-ApplyToJoin");
        EnterpriseStatusPreferences.getInstance().setApplyToJoin(userId, applyToJoin);

        int status = 0;
        // The status stays 0 when the header is absent or not numeric, so such a response takes
        // the normal save path. For example, "1011" becomes 1011, while "abc" leaves 0.
        if (StringUtils.isNumeric(statusHeader)) {
            status = Integer.parseInt(statusHeader);
        }
        if (status == 1011) {//removed from enterprise
            // Clears the membership flag, the contact rows, the stored version and the enterprise
            // id. The version reset to 0 makes the fallback branch below eligible on later calls
            // with another status.
            mDBA.updateLoginResponseUserInEnterprise(false);
            L.i(TAG, "handleDeleteContactMemberToEnterPrise after: setUserInEnterprise" + mDBA.getLoginResponse().getUserInEnterprise());

            mDBA.cleanContactTable();
            EnterprisePreferences.getInstance().setInEnterprise(userId, false);
            EnterprisePreferences.getInstance().setVersion(userId, 0);
            EnterprisePreferences.getInstance().setEnterpriseId(userId, "");
            EnterpriseStatusPreferences.getInstance().setEnterpriseId(userId, "");
            EnterpriseStatusPreferences.getInstance().setEnterpriseActive(userId, false);
            processor.sendMessage(Msg.Business.BS_DELETE_ENTERPRIS, null);
        } else if (status == 0) {
            // A success status while the login record says the user is not in an enterprise means
            // the user has joined. The flag is updated before the message is sent, so listeners
            // see the new state.
            if (!mDBA.getLoginResponse().getUserInEnterprise()) {//added to an enterprise
                mDBA.updateLoginResponseUserInEnterprise(true);
                processor.sendMessage(Msg.Business.BS_ADD_ENTERPRISE, null);
            }
            // The folder is emptied first so that files from an earlier download do not mix with
            // the new archive's files.
            UpgradeContract.getInstance().clearContactDir();

            // The table is cleared only after the archive unpacks without error, so a broken
            // download keeps the old contact rows.
            if (saved = saveDataToFile(response.body())) {
                mDBA.cleanContactTable();
                saved = saveDataToDB();
            }
        } else if (EnterprisePreferences.getInstance().getVersion(userId) == 0) {
            // no contact version stored yet: reload whatever was unpacked earlier
            File[] files = UpgradeContract.getInstance().getContactDir().listFiles();
            // listFiles returns null if the folder is missing or unreadable. In that case, or when
            // the folder is empty, the table is left untouched.
            if (files != null && files.length > 0) {
                mDBA.cleanContactTable();
                boolean result = saveDataToDB();
                L.i(TAG, "re save data:" + result);
            }
            // The device id is recorded whenever this branch runs, whether or not any files were
            // reloaded.
            EnterprisePreferences.getInstance().setDeviceId(userId,
                    DeviceInfoUtils.getDeviceId(MobileApplication.getContext()));
        }
        // Statuses other than 0 and 1011 are only logged, and they are still returned to the
        // caller.
        if (status != 0 && status != 1011) {
            L.w(TAG, "not handle status:" + status);
        }
        return status;
    }

    // unpacks the zipped contact data into contactDir
    private boolean saveDataToFile(ResponseBody response) {
        // Returns false on any IOException, including an entry that resolveEntry rejects. Entries
        // already written before the failure stay on disk.
        InputStream is = null;
        ZipInputStream zipStream = null;
        try {

            response.contentLength();

            is = response.byteStream();
            zipStream = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                String name = entry.getName();
                L.i(TAG, "entry name is :" + name);
                if (!entry.isDirectory()) {
                    File file = null;
                    String path = name.substring(0, name.length());
                    // Every name goes through resolveEntry before a file is created, so a name
                    // such as "../x" stops the unpack instead of writing outside contactDir.
                    file = resolveEntry(path);
                    L.i(TAG, "file=" + file.toString());
                    if (!file.exists()) {
                        // an entry may come without one for its folder
                        file.getParentFile().mkdirs();
                        boolean result = file.createNewFile();
                        L.i(TAG, "create result:" + result);
                    }
                    // Opening the stream truncates an existing file, so a repeated entry name ends
                    // up holding the last entry's bytes.
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = 0;
                    byte[] buff = new byte[1024];
                    try {
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // current entry. fos is closed in finally even when a read fails.
                        while ((len = zipStream.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                        }
                    } finally {
                        fos.close();
                    }

                } else {
                    String path = name.substring(0, name.length());
                    File dir = resolveEntry(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                        L.i(TAG, "dir:" + path);
                    }
                }
                zipStream.closeEntry();
            }
            zipStream.close();
        } catch (IOException e) {
            L.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. With contactDir at /data/c,
     * "a/b.json" resolves to /data/c/a/b.json and passes, while "../x" resolves to /data/x and
     * throws. Appending the separator stops a sibling such as /data/cc from passing the prefix
     * test.
     */
    private File resolveEntry(String path) throws IOException {
        File target = new File(contactDir, path);
        String base = contactDir.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        if (!resolved.equals(base) && !resolved.startsWith(base + File.separator)) {
            throw new IOException("zip entry outside contact dir: " + path);
        }
        return target;
    }

    /**
     * Returns false only when the contact folder has no files, and true otherwise. Read errors
     * leave as IOException, and parse errors leave as Gson runtime exceptions.
     */
    private boolean saveDataToDB() throws IOException {
        File rootDir = UpgradeContract.getInstance().getContactDir();
        Gson gson = new Gson();
        File[] files = rootDir.listFiles();

        if (files == null || files.length == 0) {
            return false;
        }

        // set from head.json, which is read first so that every row gets its version
        int version = -1;
        // The comparator sorts on "name lacks head", and false sorts before true. Head files
        // therefore come first, so the version is set before any member or department rows are
        // saved. The other files keep their listFiles order because the object sort is stable.
        Arrays.sort(files, (a, b) -> Boolean.compare(!a.getName().contains("head"), !b.getName().contains("head")));
        for (File file : files) {
            // Names are matched by substring in this order, so a name containing two keys goes to
            // the first branch that matches. Files matching none of the keys are skipped.
            if (file.getName().contains("depMembers")) {
                File jsonFile = new File(rootDir + "/" + file.getName());
                ArrayList members = gson.fromJson(new FileReader(jsonFile),
                        TypeDefine.TYPE_DEPARTMENT_MEMBER_LIST.getType());
                mDBA.saveOrUpdateContactMember(null, members, version);
            } else if (file.getName().contains("groupMembers")) {
                File jsonFile = new File(rootDir + "/" + file.getName());
                ArrayList members = gson.fromJson(new FileReader(jsonFile),
                        TypeDefine.TYPE_GROUP_MEMBER_LIST.getType());
                mDBA.saveOrUpdateContactMember(members, null, version);
            } else if (file.getName().contains("departments")) {
                File jsonFile = new File(rootDir + "/" + file.getName());
                AllDepartments allDepartments = gson.fromJson(new FileReader(jsonFile), AllDepartments.class);
                // A single departments file fills three tables (departments, group departments and
                // meeting rooms), all tagged with the same version.
                mDBA.saveOrUpdateDepartmentData(allDepartments.getDepartments(), version);
                mDBA.saveOrUpdateGroupDepartData(allDepartments.getGroups(), version);
                mDBA.saveOrUpdateCloudMeetingRoomData(allDepartments.getMeetingRooms(), version);
            } else if (file.getName().contains("head")) {
                // Reads head.json by its fixed name, whatever the matched file is called.
                File jsonFile = new File(rootDir + "/head.json");
                Head headObj = gson.fromJson(new FileReader(jsonFile), Head.class);
                version = headObj.getVersion();
                // Storing the version also stops the fallback branch in apply from reloading on
                // later calls, because that branch runs only while the stored version is 0.
                EnterprisePreferences.getInstance().setVersion(userId, headObj.getVersion());
                EnterprisePreferences.getInstance().setRuleVersion(userId, headObj.getRuleVersion());
                EnterprisePreferences.getInstance().setEnterpriseId(userId, headObj.getEnterpriseId());
                EnterpriseStatusPreferences.getInstance().setEnterpriseId(userId, headObj.getEnterpriseId());
                EnterpriseStatusPreferences.getInstance().setEnterpriseActive(userId, true);
                L.e(TAG, "SaveContactFunction enterpriseId:" + headObj.getEnterpriseId());
            }

        }
        return true;

    }
}
