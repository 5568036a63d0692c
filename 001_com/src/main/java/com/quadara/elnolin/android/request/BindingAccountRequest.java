package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Binds the guest account id (proved by its token) to an email or mobile number with a password,
 * or to a Facebook account. The bound account then signs in as a login does.
 */
public class BindingAccountRequest extends BaseRequest<BindingAccountRequest.Request, LoginRequest.Response> {

    public static class Request {
        public LoginRequest.SdkLoginType type;
        public UserType userType;
        public String id;
        public String token;
        public String password;
        public String email;
        public String mobileNumber;
        public String countryCode;
        public String socialUid;
        public String socialToken;
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<LoginRequest.Response>> callback) {
        service.bindingAccount(mRequest, callback);
    }

    @Override
    protected void onResult(LoginRequest.Response token) {
        LoginRequest.signedIn(mRequest.type, token, mRequest.password);
    }
}
