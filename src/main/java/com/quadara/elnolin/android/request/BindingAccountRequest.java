package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Binds the guest account id (proved by its token) to an email or mobile number with a password,
 * or to a Facebook account. The bound account then signs in as a login does.
 */
public class BindingAccountRequest extends BaseRequest<BindingAccountRequest.Request, LoginRequest.Response> {

    /** The guest's id and token, and the account to bind, as a login gives them. */
    public static class Request extends LoginRequest.Request {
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
