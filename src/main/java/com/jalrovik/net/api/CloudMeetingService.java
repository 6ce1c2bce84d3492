/*
 * Turns CloudMeetingApi calls into Observables that emit only the response body. Each method
 * builds any query map, identifier string or JSON body the endpoint needs, then calls the proxy
 * created in the constructor. It maps the result through ResponseUnwrapFunction, so HTTP failures
 * and empty replies arrive as HttpException errors. The class declares no field besides that
 * proxy. Several methods rename or repurpose arguments on the way, as noted at each call.
 */
package com.jalrovik.net.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrovik.net.base.BaseApiService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.valvirex.util.JsonUtils;
import com.jalrovik.net.util.HashUtils;
import com.jalrovik.net.manager.NetManager;

public class CloudMeetingService extends BaseApiService {

    private CloudMeetingApi api;

    /**
     * This constructor takes no interceptors; both constructors read NetManager.getBaseUrl() once,
     * at construction.
     */
    public CloudMeetingService(Context context) {
        super(context);
        api = ServiceFactory.create(NetManager.getBaseUrl(), CloudMeetingApi.class);
    }

    public CloudMeetingService(Context context, List<Interceptor> interceptor) {
        super(context, interceptor);
        api = ServiceFactory.create(NetManager.getBaseUrl(), CloudMeetingApi.class);
    }

    public Observable<Object> getCloudConfPage(String cmrId) {
        return api.getCloudConfPage(cmrId).map(new ResponseUnwrapFunction());
    }

    /**
     * Sends number, areaCode and version=v4 as query pairs; extensionNumber is used as the area
     * code, and the map values are taken as already encoded.
     */
    public Observable<Object> getPhoneCallUrl(String phoneNumber, String extensionNumber) {
        Map<String, String> map = new HashMap<>();
        map.put("number", phoneNumber);
        map.put("areaCode", extensionNumber);
        map.put("version", "v4");
        return api.getNemoPhoneCallUrl(map).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> postPhoneCallUrls(String[] phoneNumbers, String extensionNumber) {
        // Only areaCode and version go in the query here; the numbers travel in the body.
        Map<String, String> map = new HashMap<>();
        map.put("areaCode", extensionNumber);
        map.put("version", "v4");

        // A null phoneNumbers leaves the numbers key out, so the object stays empty; an array of
        // "a" and "b" gives numbers ["a","b"].
        JsonObject object = new JsonObject();

        if (phoneNumbers != null) {
            JsonArray phoneArray = new JsonArray();
            for (String phoneNumber : phoneNumbers) {
                phoneArray.add(phoneNumber);
            }
            object.add("numbers", phoneArray);
        }

        // A null MediaType makes OkHttp encode the string as UTF-8 and gives the body no
        // Content-Type of its own.
        RequestBody requestBody = RequestBody.create(null, JsonUtils.toJson(object));
        return  api.postNemoPhoneCallUrl(map, requestBody).map(new ResponseUnwrapFunction());
    }


    public Observable<Object> getIncomingCallUrlInfo(String url) {
        return api.getIncomingCallUrlInfo(url).map(new ResponseUnwrapFunction());
    }

    /**
     * nemoId is sent as the deviceId path segment of the UI customization request.
     */
    public Observable<Object> getUiCustomization(long nemoId) {
        return api.getUiCustomization(nemoId).map(new ResponseUnwrapFunction());
    }

    /**
     * The second argument goes out as the cryptoKey query value, not as an id.
     */
    public Observable<Object> getPlayLink(String videoId, String nemoId) {
        return api.getPlayLink(videoId, nemoId).map(new ResponseUnwrapFunction());
    }

    /**
     * callNumber fills the cmrId path segment of the room's VOD list.
     */
    public Observable<Object> getMeetingRoomVods(String callNumber) {
        return api.getMeetingRoomVods(callNumber).map(new ResponseUnwrapFunction());
    }

    public Observable<Object> deleteMeetingRoomVod(String callNumber, long fileId) {
        return api.deleteMeetingRoomVod(callNumber, fileId).map(new ResponseUnwrapFunction());
    }

    /**
     * The password goes in the JSON body under the key passwd, alongside number;
     * HashUtils.toRequestBody turns the object into the body.
     */
    public Observable<Object> validateCloudMeeting(String number, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("passwd", password);
        RequestBody body = HashUtils.toRequestBody(jsonObject);
        return api.validateCloudMeeting(body).map(new ResponseUnwrapFunction<>());
    }

    // an operatorId of 0 falls back to the user id
    public Observable<Object> generatePublicVodLink(long userId, long fid, long operatorId) {
        if (operatorId == 0) {
            return api.generatePublicVodLink(userId, fid, userId).map(new ResponseUnwrapFunction<>());
        }
        return api.generatePublicVodLink(userId, fid, operatorId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * Uses the same zero fallback as generatePublicVodLink: userId 42 with operatorId 0 sends
     * operatorId=42.
     */
    public Observable<Object> deleteVodPublicLink(long userId, long fid, long operatorId) {
        if (operatorId == 0) {
            return api.deleteVodPublicLink(userId, fid, userId).map(new ResponseUnwrapFunction<>());
        }
        return api.deleteVodPublicLink(userId, fid, operatorId).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getFavorite(long nemoId) {
        return api.getFavorite(nemoId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * Unlike the public-link methods, an operatorId of 0 is sent as is.
     */
    public Observable<Object> deleteFavorite(long nemoId, long fid, long operatorId) {
        return api.deleteFavorite(nemoId, fid, operatorId).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> addFavorite(long nemoId, RequestBody body) {
        return api.addFavorite(nemoId, body).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> updateFavorite(long fid, long operatorId, RequestBody body) {
        return api.updateFavorite(fid, operatorId, body).map(new ResponseUnwrapFunction<>());
    }


    public Observable<Object> addCircleMember(long nemoId, long memberId, String type) {
        return api.addCircleMember(nemoId, memberId, type).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> uploadDeviceToken(long deviceId, String deviceToken) {
        return api.uploadDeviceToken(deviceId, deviceToken).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> handUp(String meetingId, long userId, String instanceId) {
        // userId 1001 and instanceId "a1" give "1001@a1"; a null instanceId makes concat throw
        // NullPointerException before any request is built.
        String possibleDi = String.valueOf(userId).concat("@").concat(instanceId);
        return api.handUp(meetingId,possibleDi).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> handDown(String meetingId, long userId, String instanceId) {
        // Builds di in the same format as handUp.
        String possibleDi = String.valueOf(userId).concat("@").concat(instanceId);
        return api.handDown(meetingId,possibleDi).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> muteParticipant(String meetingId, long userId, String instanceId) {
        String possibleDi = String.valueOf(userId).concat("@").concat(instanceId);
        return api.muteParticipant(meetingId,possibleDi).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getRecordingAuthorization(String confNumber) {
        return api.getRecordingAuthorization(confNumber).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getAlbumRecords(long nemoId) {
        return api.getAlbumRecords(nemoId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * url travels as a query value taken as already encoded, not as a request address.
     */
    public Observable<Object> getStorageCharge(String url) {
        return api.getStorageCharge(url).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getEnterpriseCharge() {
        return api.getEnterpriseCharge().map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getLiveVideoUserCount(String liveId) {
        return api.getLiveVideoUserCount(liveId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * Wraps id in a JSON object under the key id and posts it to the full url given.
     */
    public Observable<Object> postUrlWithId(String url, long id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        RequestBody body = HashUtils.toRequestBody(jsonObject);
        return api.postUrl(url, body).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getUrl(String url) {
        return api.getUrl(url).map(new ResponseUnwrapFunction<>());
    }

    /**
     * ids {3, 7} give {"ids":[3,7]}; null ids send an object without the ids key.
     */
    public Observable<Object> putUrlWithIds(String url, long[] ids) {
        JsonObject object = new JsonObject();

        if (ids != null) {
            JsonArray idArray = new JsonArray();
            for (long id : ids) {
                idArray.add(id);
            }
            object.add("ids", idArray);
        }

        RequestBody requestBody = RequestBody.create(null, JsonUtils.toJson(object));
        return  api.putUrl(url, requestBody).map(new ResponseUnwrapFunction<>());
    }

    /**
     * cmrId is sent as the privilege query value of the room list request.
     */
    public Observable<Object> getCloudMeetingRooms(long nemoId, long cmrId) {
        return api.getCloudMeetingRooms(nemoId, cmrId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * number is used as the user id path segment.
     */
    public Observable<Object> getUserCloudMeetingRooms(long number) {
        return api.getUserCloudMeetingRooms(number).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> deleteAlbumRecord(long nemoId, String recordId, long operatorId) {
        return api.deleteAlbumRecord(nemoId, recordId, operatorId).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> getRecordList() {
        return api.getRecordList().map(new ResponseUnwrapFunction<>());
    }

    /**
     * Calls the same endpoint as getLiveVideoUserCount, passing callNumber as liveId.
     */
    public Observable<Object> getLiveVideoUserCountAlt(String callNumber) {
        return api.getLiveVideoUserCount(callNumber).map(new ResponseUnwrapFunction<>());
    }

    /**
     * Emits the raw ResponseBody, which the subscriber has to close.
     */
    public Observable<ResponseBody> getMeetingRoomShareUrl(String cmrId) {
        return api.getMeetingRoomShareUrl(cmrId).map(new ResponseUnwrapFunction<>());
    }

    /**
     * Arguments pass through in order as query values; pageIndex and pageSize are not checked
     * here.
     */
    public Observable<Object> getEnterpriseMeetingRoomInfo(String enterpriseId, boolean isGetSession, int pageIndex, int pageSize, String startTime, String endTime) {
        return api.getEnterpriseMeetingRoomInfo( enterpriseId,  isGetSession,  pageIndex,  pageSize, startTime,  endTime).map(new ResponseUnwrapFunction<>());
    }

    public Observable<Object> createScheduledMeeting(String token, long userProfileId, RequestBody body) {
        // token and userProfileId go into the query; body holds the meeting data exactly as the
        // caller built it.
        return api.createScheduledMeeting(token, userProfileId, body).map(new ResponseUnwrapFunction<>());
    }

    /**
     * numberOrUrl becomes a single path segment, so Retrofit percent-encodes any slashes in it.
     */
    public Observable<Object> getEnterpriseResourceSession(String numberOrUrl) {
        return api.getEnterpriseResourceSession(numberOrUrl).map(new ResponseUnwrapFunction<>());
    }
}
