/*
 * Each public method looks up the cloud meeting service from ApiManager when called and passes
 * that service's Observable through onMain. Nothing is sent until a caller subscribes, and results
 * come as plain Object values that callers must cast themselves.
 */
package com.valvirex.android.enterprise2;

import com.jalrovik.net.manager.ApiManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The meeting-room calls of the call and share screens. Each runs on the io scheduler and answers
 * on the main thread.
 */
public class ShareApi {

    private static final ShareApi INSTANCE = new ShareApi();

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    public Observable<Object> checkConferencePwd(String number, String password) {
        return onMain(ApiManager.getInstance().getCloudMeetingService().validateCloudMeeting(number, password));
    }

    public Observable<Object> fetchCloudMeetingRoom(long userId) {
        return onMain(ApiManager.getInstance().getCloudMeetingService().getUserCloudMeetingRooms(userId));
    }

    /**
     * What the dialled number is: its type and whether it asks for a password.
     */
    public Observable<Object> getCallUrlInfo(String number) {
        return onMain(ApiManager.getInstance().getCloudMeetingService().getPhoneCallUrl(number, ""));
    }

    public Observable<Object> getQywxScanCode(String url) {
        return onMain(ApiManager.getInstance().getCloudMeetingService().getUrl(url));
    }

    /**
     * subscribeOn moves the upstream request off the caller's thread, and observeOn then moves
     * each emission, error and completion to the main thread, so subscribers may update views
     * directly.
     */
    private static Observable<Object> onMain(Observable<Object> call) {
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
