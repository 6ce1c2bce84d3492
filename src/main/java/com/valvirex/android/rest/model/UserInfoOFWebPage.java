/*
 * Collects the signed-in user's details and app settings into one object for a web page.
 * copyFromLoginResponse fills most fields from a LoginResponse and its linked profile, picks a
 * language code from the default locale and takes the server address from NetManager. cmrId,
 * cmrName, the pay URL and the enterprise-resource flag are set separately through their setters.
 */
package com.valvirex.android.rest.model;

import android.log.L;
import android.text.TextUtils;

import com.jalrovik.net.manager.NetManager;

import java.util.Locale;

public class UserInfoOFWebPage {

    private String TAG = UserInfoOFWebPage.class.getSimpleName();

    private long profileID;
    private String securityKey;
    private String email;
    private String name;
    private String profilePicture;
    private String cmrNumber;
    private String cmrId;
    private String cellPhone;
    private String host;//服务器地址
    private String lang;//当前语言
    private String cmrName;
    private String appVersion;//app版本号
    private String customizedKey;
    private String platform = "ANDROID";//platform
    private String configCustom;
    private String appResourcePayUrl;
    private boolean displayEnterpriseResource;//企业资源内容是否展示

    public UserInfoOFWebPage(){

    }

    /**
     * Leaves host, lang, appVersion, configCustom, customizedKey, cmrId and cmrName null; only
     * platform has a default.
     */
    public UserInfoOFWebPage( long profileID, String securityKey, String email, String name, String profilePicture, String cmrNumber, String cellPhone) {
        this.profileID = profileID;
        this.securityKey = securityKey;
        this.email = email;
        this.name = name;
        this.profilePicture = profilePicture;
        this.cmrNumber = cmrNumber;
        this.cellPhone = cellPhone;
    }

    public void setCmrId(String cmrId) {
        this.cmrId = cmrId;
    }

    public void setCmrName(String cmrName) {
        this.cmrName = cmrName;
    }

    public String getCmrId() {
        return cmrId;
    }

    /**
     * Requires a non-null loginResponse with a non-null profile, since the profile is dereferenced
     * with no check; cmrNumber, appVersion and configCustom come from the caller, not from the
     * response.
     */
    public void copyFromLoginResponse(LoginResponse loginResponse, String cmrNumber, String appVersion, String configCustom) {
        this.profileID = loginResponse.getUserProfile().getId();
        this.securityKey = loginResponse.getSecurityKey();
        this.email = loginResponse.getUserProfile().getEmail();
        this.name = loginResponse.getUserProfile().getDisplayName();
        this.profilePicture = loginResponse.getUserProfile().getProfilePicture();
        this.cmrNumber = cmrNumber;
        this.cellPhone = loginResponse.getUserProfile().getCellPhone();
        this.appVersion = appVersion;
        this.configCustom = configCustom;
        L.i("configCustom:" + configCustom);
        // getCountry returns an upper-case code or an empty string, so a locale with no country
        // falls to the last branch: "HK" gives zh_TW, "CN" gives zh_CN, and "US" or "" gives
        // en_US.
        String country = Locale.getDefault().getCountry();
        if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
            lang = "zh_TW";
        } else if (country.equals("CN")) {
            lang = "zh_CN";
        } else {
            lang = "en_US";
        }

        // When NetManager has no instance or no web server URL, host keeps its previous value,
        // which is null on a freshly built object.
        if(NetManager.getInstance() != null && !TextUtils.isEmpty(NetManager.getInstance().getWebServerUrl())){
            this.host = NetManager.getInstance().getWebServerUrl();
        }

        // Fixed value written on every copy, overwriting any earlier one.
        this.customizedKey = "rflink";
    }

    public String getAppResourcePayUrl() {
        return appResourcePayUrl;
    }

    public void setAppResourcePayUrl(String appResourcePayUrl) {
        this.appResourcePayUrl = appResourcePayUrl;
    }

    public boolean isDisplayEnterpriseResource() {
        return displayEnterpriseResource;
    }

    public void setDisplayEnterpriseResource(boolean displayEnterpriseResource) {
        this.displayEnterpriseResource = displayEnterpriseResource;
    }

    @Override
    public String toString() {
        return "UserInfoOFWebPage{" +
                "profileID=" + profileID +
                ", securityKey='" + securityKey + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", profilePicture='" + profilePicture + '\'' +
                ", cmrNumber='" + cmrNumber + '\'' +
                ", cmrId='" + cmrId + '\'' +
                ", cellPhone='" + cellPhone + '\'' +
                ", host='" + host + '\'' +
                ", lang='" + lang + '\'' +
                ", cmrName='" + cmrName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", customizedKey='" + customizedKey + '\'' +
                ", platform='" + platform + '\'' +
                ", configCustom='" + configCustom + '\'' +
                ", appResourcePayUrl='" + appResourcePayUrl + '\'' +
                ", displayEnterpriseResource=" + displayEnterpriseResource +
                '}';
    }
}
