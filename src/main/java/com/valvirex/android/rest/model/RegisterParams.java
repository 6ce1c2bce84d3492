/*
 * Collects what a registration needs: login identifier, password, verification code, display name,
 * phone, picture, email and an optional registration-profile object. It moves between Android
 * components by writing each field into a Parcel in a fixed order and reading them back in the
 * same order through the Parcel constructor. toRegisterParamsJson turns the flat fields into a
 * nested request object before handing it to JsonUtils.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.util.JsonUtils;

public class RegisterParams implements Parcelable  {

    private String loginIdentifier;

    private String password;

    private String verificationCode;

    private String displayName;

    private String cellPhone;

    private String profilePicture;

    /**
     * Starts empty so the six-argument constructor leaves a non-null email; the longer
     * constructors overwrite it with whatever they are given, null included.
     */
    private String email = "";

    /**
     * Fully qualified because this package has its own UserProfile class, which LoginResponse
     * uses; this field takes the one from the registe package.
     */
    private com.valvirex.android.rest.model.registe.UserProfile user;

    public RegisterParams(String loginIdentifier, String password, String verificationCode,
            String displayName, String cellPhone, String profilePicture) {
        // Leaves email at its empty default and user null.
        super();
        this.loginIdentifier = loginIdentifier;
        this.password = password;
        this.verificationCode = verificationCode;
        this.displayName = displayName;
        this.cellPhone = cellPhone;
        this.profilePicture = profilePicture;
    }

    public RegisterParams(String loginIdentifier, String password, String verificationCode, String displayName,
    		String cellPhone, String profilePicture, String email) {
        super();
        this.loginIdentifier = loginIdentifier;
        this.password = password;
        this.verificationCode = verificationCode;
        this.displayName = displayName;
        this.cellPhone = cellPhone;
        this.profilePicture = profilePicture;
        this.email = email;
    }

    public RegisterParams(String loginIdentifier, String password, String verificationCode, String displayName,
                          String cellPhone, String profilePicture, String email, com.valvirex.android.rest.model.registe.UserProfile
                                  user) {
        super();
        this.loginIdentifier = loginIdentifier;
        this.password = password;
        this.verificationCode = verificationCode;
        this.displayName = displayName;
        this.cellPhone = cellPhone;
        this.profilePicture = profilePicture;
        this.email = email;
        this.user = user;
    }


    public RegisterParams(Parcel in) {
        // Java evaluates these arguments left to right, so the seven reads return loginIdentifier
        // through email in exactly the order writeToParcel wrote them; going through the
        // seven-argument constructor leaves user null until the next statement sets it.
        this(in.readString(),in.readString(),
                in.readString(),in.readString(),
                in.readString(),in.readString(),
                in.readString());
        // read back the user written last by writeToParcel
        this.user = in.readParcelable(com.valvirex.android.rest.model.registe.UserProfile.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginIdentifier);
        dest.writeString(password);
        dest.writeString(verificationCode);
        dest.writeString(displayName);
        dest.writeString(cellPhone);
        dest.writeString(profilePicture);
        dest.writeString(email);
        // Must stay last, after the seven strings, to match the read order in the Parcel
        // constructor; a null user is written as a null marker and comes back as null.
        dest.writeParcelable(user,flags);
    }

    public static final Parcelable.Creator<RegisterParams> CREATOR = new Parcelable.Creator<RegisterParams>(){

        @Override
        public RegisterParams createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor so the read order is defined in one place.
            return new RegisterParams(source);
        }

        @Override
        public RegisterParams[] newArray(int size) {
            return new RegisterParams[size];
        }
    };

    /**
     * @return the loginIdentifier
     */
    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    /**
     * @param loginIdentifier the loginIdentifier to set
     */
    public void setLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    /**
     * 得到user
     * @return
     */
    public com.valvirex.android.rest.model.registe.UserProfile getUser() {
        return user;
    }

    /**
     * 设置user
     * @param user
     */
    public void setUser(com.valvirex.android.rest.model.registe.UserProfile user) {
        this.user = user;
    }


    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the verificationCode
     */
    public String getVerificationCode() {
        return verificationCode;
    }

    /**
     * @param verificationCode the verificationCode to set
     */
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the cellPhone
     */
    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * @param cellPhone the cellPhone to set
     */
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * 转换为Json格式的请求参数
     * @return
     */
    public String toRegisterParamsJson() {
        // Only the flat fields are used, and the object set through setUser is left out. The
        // nested user gets phone, display name and picture, with id fixed at 0 and debug off,
        // while identifier, password, verification code and email go on the outer request. For
        // example, a cellPhone of "123" ends up inside the user part, not at the top level.
        RegistrationRequest params = new RegistrationRequest();
        RegistrationRequestUser user = new RegistrationRequestUser();
        user.setCellPhone(getCellPhone());
        user.setDebug(false);
        user.setDisplayName(getDisplayName());
        user.setId(0L);
        user.setProfilePicture(getProfilePicture());
        params.setVerificationCode(getVerificationCode());
        params.setLoginIdentifier(getLoginIdentifier());
        params.setPassword(getPassword());
        params.setEmail(getEmail());
        params.setUser(user);
        return JsonUtils.toJson(params);
    }

    @Override
    public String toString() {
        // Lists the string fields but the password and the verification code. The user object is
        // not printed.
        return "RegisterParams [loginIdentifier=" + loginIdentifier + ", displayName=" + displayName
                +", cellPhone=" + cellPhone + ", profilePicture=" + profilePicture + ", email=" + email + "]";
    }

}
