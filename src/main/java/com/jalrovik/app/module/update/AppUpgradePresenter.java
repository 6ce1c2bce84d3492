/*
 * Decides on and carries out an app upgrade. It fetches the server's version info, compares it
 * with the installed version code and the fixed revision 6528, and then offers a cached APK for
 * install, downloads a new one, or asks the user through broadcasts. It reaches the outside only
 * through the UpgradeView callback, which shows notifications, sends broadcasts, exposes the bound
 * remote service and stops the hosting service. setUpgradeOptions, and setVersionResponse for a
 * direct download, must run before start. The checking flag stays true until a path ends, and
 * every ending path also calls stopUpgradeService.
 */
package com.jalrovik.app.module.update;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.utils.VersionUtil;

import app.remote.IServiceAIDL;

import com.valvirex.android.upgrade.UpgradeContract;
import com.valvirex.android.enterprise2.HttpClient;
import com.valvirex.android.preferences.BrandGuidePreferences;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.util.JsonUtils;
import com.jalrovik.net.download.apk.ApkDownloader;
import com.jalrovik.net.observer.RequestObserver;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.util.network.NetworkUtils;
import com.jalrovik.util.file.FileManager;
import com.jalrovik.util.file.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.HttpException;

public class AppUpgradePresenter implements UpgradeContract.UpgradePresenter {

    private static final String TAG = "AppUpgradePresenter";

    private static final String DEFAULT_APK_NAME = "ClientApp.apk";

    /**
     * The value is 86,400,000 milliseconds, which still fits in an int.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private UpgradeContract.UpgradeView callback;

    private boolean forceUpgrade;

    private boolean forceAlert;

    private int startType;

    private NetVersionResponse versionResponse;

    private Context context;

    private BrandGuidePreferences preferences;

    /**
     * The version code is read at construction and refreshed in isNewVersionAvailable, so it
     * matches the installed app when the minimum-support comparison runs.
     */
    private int versionCode;

    private String apkFilePath;

    /**
     * The progress value only ever rises, so out-of-order or repeated progress values never move
     * the notification backwards.
     */
    private int maxProgress = 0;

    /**
     * The service reads this flag from its delayed idle check to decide whether stopping now would
     * cut off work in progress.
     */
    private boolean checking = false;

    AppUpgradePresenter(Context context, UpgradeContract.UpgradeView upgradeView) {
        this.callback = upgradeView;
        this.context = context;
        this.preferences = new BrandGuidePreferences(context);
        this.versionCode = VersionUtil.getVersionCode(context);
    }

    @Override
    public void setUpgradeOptions(boolean forceAlert, boolean forceUpgrade, int startType) {
        this.forceUpgrade = forceUpgrade;
        this.forceAlert = forceAlert;
        this.startType = startType;
    }

    @Override
    public void setVersionResponse(NetVersionResponse response) {
        versionResponse = response;
        // The path is computed here because downloadApk reads the apkFilePath field directly. The
        // response must therefore be set before a direct download starts.
        apkFilePath = getApkFilePath();
    }

    private boolean shouldAlertUpgrade() {
        long lastAlertTime = preferences.getLastAlertTime();
        long nowMillis = System.currentTimeMillis();
        // The absolute value makes a last-alert time more than a day in the future also count as
        // due. Example: an alert at 10:00 followed by a check at 09:00 the next day is 23 hours,
        // which gives false, while 25 hours gives true.
        boolean needAlertUpgrade = Math.abs(nowMillis - lastAlertTime) > ONE_DAY_MILLIS;
        L.i(TAG, "lastAlertTime: " + lastAlertTime + ", now: " + nowMillis + ", needAlertUpgrade: " + needAlertUpgrade);
        return needAlertUpgrade;
    }

    private Observable<Response> buildVersionRequest() {
        HttpUrl.Builder httpUrlBuilder =
                new HttpUrl.Builder()
                        .scheme(NetManager.getScheme())
                        .host(NetManager.getHost())
                        .port(NetManager.getPort())
                        .addPathSegments("api/rest/en/version")
                        .addQueryParameter("platform", "android").addQueryParameter("type", "release")
                        .addQueryParameter("ud", String.valueOf(getUserId()));
        httpUrlBuilder.addQueryParameter("customizedkey", "rflink");
        Request.Builder builder = new Request.Builder()
                .get().url(httpUrlBuilder.build())
                .header("RestVersion", "EMPTY")
                .header("Connection", "close");
        Request request = builder.build();
        return HttpClient.getInstance().execute(request);
    }

    @Override
    public void checkVersion() {
        checking = true;
        // Cached upgrade state is reconciled before the request, so a freshly installed version
        // clears stale state even when the network call fails.
        checkCacheVersion();
        buildVersionRequest()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    // Parsing runs on the io scheduler and also sets the versionResponse and
                    // apkFilePath fields. In RxJava 2, a null returned from map is signalled as an
                    // error rather than delivered to onNext.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        versionResponse = JsonUtils.fromJson(response.body().string(), NetVersionResponse.class);
                        L.i(TAG, "checkVersion:" + versionResponse);
                        apkFilePath = getApkFilePath();
                        L.i(TAG, "filePath:" + apkFilePath);
                        return versionResponse;
                    }
                    return null;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<NetVersionResponse>("CheckAppVersion") {
                    @Override
                    public void onNext(NetVersionResponse t, boolean isJSON) {
                        super.onNext(t, isJSON);
                        if (isNewVersionAvailable()) {
                            L.i(TAG, "有新版本!!!");
                            // an app older than the oldest supported version must upgrade
                            forceUpgrade |= versionResponse.getMinSupportVersion() > versionCode;
                            saveUpgradeState(false, true);
                            notifyServiceVersionChanged();
                            File file = new File(getApkFilePath());
                            if (file.exists()) {
                                // A cached file counts only if its MD5 matches the server's value.
                                // Otherwise it is deleted and the code falls through to the
                                // download branch below.
                                if (FileUtils.isValidateFile(versionResponse.getMd5(), file.getAbsolutePath())) {
                                    // 弹前台是否安装更新
                                    if (forceUpgrade || forceAlert || shouldAlertUpgrade()) {
                                        preferences.setLastAlertTime(System.currentTimeMillis());
                                        callback.sendInstallBroadcast(getServerApkMd5(), forceUpgrade, getApkFilePath(), getReleaseNote());
                                    }
                                    callback.stopUpgradeService();
                                    checking = false;
                                } else {
                                    // 删除文件, 重新下载
                                    L.i(TAG, "file exists but invalidate, prepare delete file");
                                    boolean delete = file.delete();
                                    L.i(TAG, "delete file:" + delete);
                                }
                            }
                            // This check is reached both when no file was cached and when an
                            // invalid file was just deleted. After a valid file, the file still
                            // exists, so this branch is skipped.
                            if (!file.exists()) {
                                if (forceUpgrade) {
                                    // Automatic download happens only on Wi-Fi with the preference
                                    // enabled. checking then stays true until the download path
                                    // finishes.
                                    if (NetworkUtils.isWifiConnected(context) && preferences.isAutoDownloadEnabled()) {
                                        callback.showNewVersionToast();
                                        downloadApk();
                                    } else {
                                        preferences.setLastAlertTime(System.currentTimeMillis());
                                        // A forced upgrade that cannot download automatically
                                        // always asks the user, with no one-day limit.
                                        callback.sendShowDownloadBroadcast(getServerApkMd5(), forceUpgrade, getReleaseNote(), JsonUtils.toJson(versionResponse));
                                        callback.stopUpgradeService();
                                        checking = false;
                                    }
                                } else {
                                    if (NetworkUtils.isWifiConnected(context) && preferences.isAutoDownloadEnabled()) {
                                        callback.showNewVersionToast();
                                        downloadApk();
                                    } else {
                                        // A non-forced upgrade asks the user only when forced to
                                        // alert or when a day has passed since the last prompt.
                                        if (forceAlert || shouldAlertUpgrade()) {
                                            preferences.setLastAlertTime(System.currentTimeMillis());
                                            callback.sendShowDownloadBroadcast(getServerApkMd5(), forceUpgrade, getReleaseNote(), JsonUtils.toJson(versionResponse));
                                        }
                                        callback.stopUpgradeService();
                                        checking = false;
                                    }
                                }

                            }
                        } else {
                            L.i(TAG, "没有新版本!!!");
                            saveUpgradeState(false, false);
                            notifyServiceVersionChanged();
                            callback.stopUpgradeService();
                            checking = false;
                        }
                    }

                    @Override
                    public void onHttpError(HttpException exception, String apiError, boolean isJSON) {
                        super.onHttpError(exception, apiError, isJSON);
                        // Both error handlers end the pass, so a failed check never leaves the
                        // service waiting on checking.
                        callback.stopUpgradeService();
                        checking = false;
                    }

                    @Override
                    public void onException(Throwable exception) {
                        super.onException(exception);
                        callback.stopUpgradeService();
                        checking = false;
                    }
                });
    }

    @Override
    public boolean isChecking() {
        return checking;
    }

    @Override
    public void downloadApk() {
        // Without a URL there is nothing to fetch, so the pass ends immediately.
        if (versionResponse == null || versionResponse.getAppUrl() == null) {
            L.i(TAG, "cancel download: versionResponse is null or app url is null");
            callback.stopUpgradeService();
            checking = false;
        } else {
            checking = true;
            L.i(TAG, "downloadApk, thread:" + Thread.currentThread().getId());
            File file = new File(apkFilePath);
            // Any existing file is removed so the new download starts from an empty file.
            if (file.exists()) {
                L.i(TAG, "file exists, delete file~");
                boolean delete = file.delete();
                L.i(TAG, "delete file:" + delete);
            }
            callback.showDownloadNotification();

            new ApkDownloader("https://cloud.example", (current, contentLength, done) -> {
                // When the download reports done, the notification is removed and the pass ends.
                if (done) {
                    callback.cancelDownloadNotification();
                    callback.stopUpgradeService();
                    checking = false;
                } else {
                    // Example: 512,000 of 2,048,000 bytes gives 25. A zero percentage, or one not
                    // above the previous maximum, sends no update.
                    int progress = (int) (current * 100 / contentLength);
                    if (progress != 0 && progress > maxProgress) {
                        maxProgress = progress;
                        callback.updateDownloadProgress(progress);
                    }
                }
            })
                    .download(versionResponse.getAppUrl())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(response -> {
                        L.i(TAG, "map thread:" + Thread.currentThread().getId());
                        return response.source();
                    })
                    .subscribe(new RequestObserver<BufferedSource>("DownloadNewApk") {
                        @Override
                        public void onNext(BufferedSource data, boolean isJSON) {
                            super.onNext(data, isJSON);
                            saveApkFile(data);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            super.onException(exception);
                            callback.cancelDownloadNotification();
                            callback.stopUpgradeService();
                            checking = false;
                        }

                        @Override
                        public void onHttpError(HttpException exception, String apiError, boolean isJSON) {
                            super.onHttpError(exception, apiError, isJSON);
                            callback.cancelDownloadNotification();
                            callback.stopUpgradeService();
                            checking = false;
                        }
                    });
        }

    }

    private void saveApkFile(BufferedSource bodySource) {
        L.i(TAG, "start save file thread:" + Thread.currentThread().getId());
        BufferedSink sink = null;
        // apkFilePath must already be set, either by setVersionResponse or by checkVersion.
        File file = new File(apkFilePath);

        try {
            if (!file.exists()) {
                L.i(TAG, "file not exists!");
                boolean createSuccess = file.createNewFile();
                L.i(TAG, "create file:" + createSuccess);
            }
            sink = Okio.buffer(Okio.sink(file));
            byte[] buffer = new byte[1024];
            int len;
            // The body is copied in 1 KB chunks until read returns -1 at end of stream.
            while ((len = bodySource.read(buffer)) != -1) {
                sink.write(buffer, 0, len);
            }
            // The buffered bytes are flushed to the file before the MD5 check reads it back, so
            // the whole download is on disk when it is checked.
            sink.flush();
            // A matching file triggers the install prompt. A mismatching one is deleted and the
            // user gets no prompt.
            if (FileUtils.isValidateFile(getServerApkMd5(), file.getAbsolutePath())) {
                callback.sendInstallBroadcast(getServerApkMd5(), forceUpgrade, getApkFilePath(), getReleaseNote());
            } else {
                L.i(TAG, "downloaded file md5 mismatch, delete file");
                boolean delete = file.delete();
                L.i(TAG, "delete file:" + delete);
            }
            checking = false;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file left after a read or write error is removed, so the next check won't
            // trust it.
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // Whatever the outcome, both streams are closed, the notification is removed and the
            // service is told to stop.
            try {
                if (sink != null) sink.close();
                if (bodySource != null) bodySource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.cancelDownloadNotification();
            callback.stopUpgradeService();
            checking = false;
        }
        L.i(TAG, "end save file");
    }

    /***
     * 检查缓存的版本信息 决定是否清除缓存的升级状态
     */
    private void checkCacheVersion() {
        L.i(TAG, "checkCacheVersion");
        L.i(TAG, "安装的versionCode:"+VersionUtil.getVersionCode(context)+", reversion:6528");
        L.i(TAG, "存储的versionCode:"+preferences.getVersionCode()+", reversion:"+preferences.getDevRevision());

        int clientVersion = VersionUtil.getVersionCode(context);
        // Example: stored code 99 with installed code 100 clears the upgrade state, the cached URL
        // and the forced alert, then stores 100 and revision 6528.
        if(clientVersion > preferences.getVersionCode()) {
            L.i("安装版本clientVersion比sp存储版本新");
            saveUpgradeState(false, false);//清除升级状态
            preferences.setVersionCode(clientVersion);
            preferences.setDevRevision(6528);
            preferences.setForceAlert(false);
            preferences.setAppUrl("");
            notifyServiceVersionChanged();
        } else {
            // With equal version codes, only a stored revision below 6528 triggers the lighter
            // reset, which leaves the service-checking state untouched.
            if(clientVersion == preferences.getVersionCode()
                    && 6528 > preferences.getDevRevision()) {
                L.i("安装版本version比sp存储版本新");
                preferences.setDevRevision(6528);
                preferences.setForceAlert(false);
                preferences.setAppUrl("");
                notifyServiceVersionChanged();
            }
        }
    }

    /**
     * 判断版本是否有更新.
     */
    private boolean isNewVersionAvailable() {
        if (versionResponse == null) {
            L.i(TAG, "versionResponse is null");
            return false;
        }
        versionCode = VersionUtil.getVersionCode(context);
        L.i(TAG,
                String.format(Locale.US,
                        "isHaveNewVersion : versionResponse.getVersionCode():%d , versionResponse.min:%d clientVersion:%d, versionResponse.getDevRevision():%d, VersionUtil.getDevRevision():%d",
                        versionResponse.getVersionCode(), versionResponse.getMinSupportVersion(),
                        versionCode, versionResponse.getDevRevision(), 6528));
        // An update counts as new if the server's minimum support or version code is above the
        // installed code, or if the codes are equal and the server's revision exceeds 6528.
        // Example: server 100, client 100, server revision 6530 gives true.
        return versionResponse.getMinSupportVersion() > versionCode
                || versionResponse.getVersionCode() > versionCode
                || (versionResponse.getVersionCode() == versionCode
                && versionResponse.getDevRevision() > 6528);
    }

    /**
     * Gets the release note. 更新的内容
     *
     * @return the release note
     */
    private String getReleaseNote() {
        return versionResponse == null ? context.getResources().getString(0)
                : versionResponse.getReleaseNote();
    }

    /***
     * 获取服务器指示的新Apk md5
     * @return 文件md5
     */
    private String getServerApkMd5() {
        String serverApkMD5 = versionResponse == null ? "" : versionResponse.getMd5();
        // The result is never null, so callers and broadcasts always get a string, possibly empty.
        serverApkMD5 = serverApkMD5 == null ? "" : serverApkMD5;
        L.i(TAG, "serverApkMD5:" + serverApkMD5);
        return serverApkMD5;
    }

    /***
     * 获取Apk 文件保存路径
     * @return Apk文件绝对路径
     */
    private String getApkFilePath() {
        return new File(FileManager.getInstallPackageDir(context), getApkFileName()).getAbsolutePath();
    }

    /***
     * 获取Apk 文件名
     * @return 文件名
     */
    private String getApkFileName() {
        String apkName = DEFAULT_APK_NAME;
        if (versionResponse != null && versionResponse.getAppUrl() != null) {
            HttpUrl parse = HttpUrl.parse(versionResponse.getAppUrl());
            if (parse != null) {
                // The file name is the URL's last path segment. For example, a URL ending in
                // /files/app-2.apk saves as app-2.apk, and an unparsable URL keeps the default
                // name.
                apkName = parse.pathSegments().get(parse.pathSegments().size() - 1);
            }
        }
        L.i(TAG, "apkName:" + apkName);
        return apkName;
    }

    /**
     * 保存清除升级状态
     */
    private void saveUpgradeState(boolean isServiceChecking, boolean isForceAlert) {
        // The server's app URL, or an empty string when no response exists, is stored alongside
        // the two state flags.
        preferences.setAppUrl(versionResponse != null ? versionResponse.getAppUrl() : "");
        preferences.setServiceChecking(isServiceChecking);
        preferences.setForceAlert(isForceAlert);
    }

    private long getUserId() {
        IServiceAIDL nemoService = callback.getNemoService();
        UserProfile userProfile = null;
        try {
            userProfile = nemoService != null ? nemoService.getUserProfileCurrent() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userProfile != null ? userProfile.getId() : -1;
    }

    private void notifyServiceVersionChanged() {
        IServiceAIDL nemoService = callback.getNemoService();
        // When the remote service is not bound, the notification is skipped without retrying.
        if (nemoService != null) {
            try {
                nemoService.notifyVersionState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        // Any start type other than normal goes straight to downloadApk, which ends the pass at
        // once if no version response was set.
        if (startType == AppUpdateService.START_TYPE_NORMAL) {
            checkVersion();
        } else {
            downloadApk();
        }
    }
}
