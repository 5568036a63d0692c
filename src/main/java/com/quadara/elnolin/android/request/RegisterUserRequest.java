/*
 * The caller fills a Request through its setters and calls run; send posts it through
 * registerUser, and on code 0 onResult hands the new account to LoginRequest.signedIn, which makes
 * it the SDK's token, saves it and tells the game.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Registers a new account (the SDK registers Facebook users) and signs it in.
 */
public class RegisterUserRequest extends BaseRequest<RegisterUserRequest.Request, RegisterUserRequest.Response> {

    /**
     * Fields are private and only settable; of them, only userType is read back here, to pick the
     * login type.
     */
    public static class Request {
        private UserType userType;
        private String socialUid;
        private String socialToken;
        private String name;
        private Gender gender;
        private String email;
        private String birthDate;
        private String urlImage;

        public void setUserType(UserType userType) {
            this.userType = userType;
        }

        public void setSocialUid(String socialUid) {
            this.socialUid = socialUid;
        }

        public void setSocialToken(String socialToken) {
            this.socialToken = socialToken;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }
    }

    /** The new account, signed in. */
    public static class Response extends LoginRequest.Response {
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<Response>> callback) {
        service.registerUser(mRequest, callback);
    }

    @Override
    protected void onResult(Response token) {
        // FACEBOOK maps to the Facebook login type and any other userType, null included, to
        // ELNOLIN; the null password makes signedIn save the password the answer carries, if any.
        LoginRequest.signedIn(mRequest.userType == UserType.FACEBOOK ? LoginRequest.SdkLoginType.FACEBOOK
                : LoginRequest.SdkLoginType.ELNOLIN, token, null);
    }
}
