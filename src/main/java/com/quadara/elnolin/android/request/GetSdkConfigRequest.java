/*
 * The request type is Void, so no body is set: run calls getSdkConfig with only the callback, and
 * on code 0 onResult caches and announces the config.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.JSONUtils;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Fetches the game's config, caches it under "applicationConfig" and hands it to the SDK.
 */
public class GetSdkConfigRequest extends BaseRequest<Void, ApplicationConfig> {
    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<ApplicationConfig>> callback) {
        service.getSdkConfig(callback);
    }

    @Override
    protected void onResult(ApplicationConfig config) {
        // A null config is neither cached nor announced, though callbacks still hear onSuccess.
        if (config != null) {
            SharedPref.write("applicationConfig", JSONUtils.toJson(config), getContext());
            ElnolinSdk2.getInstance().getChangeNotify().notifyConfig(config);
        }
    }
}
