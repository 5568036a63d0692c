package com.quadara.elnolin.android.request;

import android.content.Context;
import android.os.Handler;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One backend call. setRequest gives the body, run sends it, and every registered Callback hears
 * the outcome on the main thread: onSuccess for code 0, after the subclass has handed the data on
 * in {@link #onResult}; onFail with the backend's code, or ERROR_NETWORK when no answer came.
 */
public abstract class BaseRequest<REQ, RES> {

    public interface Callback {
        void onSuccess();

        void onFail(int code);
    }

    private static Context sContext;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    protected REQ mRequest;
    protected Handler mHandler;
    private DataResponse<RES> mResponse;

    /** Called once by the SDK's init, before any request runs. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    protected static Context getContext() {
        return sContext;
    }

    /** Registering the same callback twice keeps one. */
    public void register(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregister(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void setRequest(REQ request) {
        mRequest = request;
    }

    /** A handler that hears the BaseLoginFragment MSG_* codes a failure stands for. */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** The last answer of the backend, or null before one came. */
    public DataResponse<RES> getResponse() {
        return mResponse;
    }

    public void run() {
        send(ServerManager.getService(sContext), new retrofit.Callback<DataResponse<RES>>() {
            @Override
            public void success(DataResponse<RES> response, Response raw) {
                mResponse = response;
                if (response != null && response.getCode() == ElnolinEventCode.EVENT_SUCCESS.getCode()) {
                    onResult(response.getData());
                    for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
                        callback.onSuccess();
                    }
                } else {
                    fail(response == null ? ElnolinEventCode.ERROR_SERVER.getCode() : response.getCode());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UetLog.e("BaseRequest", "request failed: " + error.getMessage());
                mResponse = null;
                fail(ElnolinEventCode.ERROR_NETWORK.getCode());
            }
        });
    }

    private void fail(int code) {
        onFailure(code);
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onFail(code);
        }
    }

    protected abstract void send(ElnolinService service, retrofit.Callback<DataResponse<RES>> callback);

    /** Hands a successful answer on to the SDK; does nothing unless overridden. */
    protected void onResult(RES data) {
    }

    /** Runs before the callbacks hear a failure; does nothing unless overridden. */
    protected void onFailure(int code) {
    }
}
