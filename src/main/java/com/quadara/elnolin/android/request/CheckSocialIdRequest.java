package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.SocialLogin;

/**
 * Asks whether a social account is registered; the login screen makes one but sends none yet.
 */
public class CheckSocialIdRequest extends BaseRequest<SocialLogin.Request, SocialLogin.Response> {
    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<SocialLogin.Response>> callback) {
        service.checkSocialId(mRequest, callback);
    }
}
