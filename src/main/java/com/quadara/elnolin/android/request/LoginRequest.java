package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.fragment.BaseLoginFragment;
import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Signs in as a guest, with an email or mobile number and password, or with Facebook. The
 * account that comes back becomes the SDK's token, is saved for the next sign-in of its type and
 * is announced to the game with onLogin.
 */
public class LoginRequest extends BaseRequest<LoginRequest.Request, LoginRequest.Response> {

    public enum SdkLoginType {
        ELNOLIN,
        FACEBOOK,
        GUEST
    }

    public static class Request {
        public SdkLoginType type;
        public UserType userType;
        /** The uid of the account, when known. */
        public String id;
        public String token;
        public String password;
        public String email;
        public String mobileNumber;
        public String countryCode;
        public String socialUid;
        public String socialToken;
        public int socialType;
    }

    /** The signed-in account. */
    public static class Response extends AccessToken {
    }

    private String mOldId;

    /** oldId goes in the X-abn-temp header. */
    public void setRequest(Request request, String oldId) {
        setRequest(request);
        mOldId = oldId;
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<Response>> callback) {
        service.loginUser(mOldId, mRequest, callback);
    }

    @Override
    protected void onResult(Response token) {
        signedIn(mRequest.type, token, mRequest.password);
    }

    /** Makes the account the SDK's token and tells the game. */
    static void signedIn(SdkLoginType type, AccessToken token, String password) {
        ElnolinSdk2 sdk = ElnolinSdk2.getInstance();
        sdk.setToken(token);
        sdk.saveUserToken(type, token.getUid(), token.getToken(), token.getPassword() != null ? token.getPassword() : password);
        sdk.getChangeNotify().notifyLogin(ElnolinEventCode.EVENT_SUCCESS.getCode(), token);
    }

    @Override
    protected void onFailure(int code) {
        if (mHandler != null) {
            if (code == ElnolinEventCode.USER_NOT_FOUND.getCode()) {
                mHandler.sendEmptyMessage(BaseLoginFragment.MSG_ACCEPT_WRONG);
            } else if (code == ElnolinEventCode.PASSWORD_WRONG.getCode()) {
                mHandler.sendEmptyMessage(BaseLoginFragment.MSG_PASSWORD_WRONG);
            }
        }
    }
}
