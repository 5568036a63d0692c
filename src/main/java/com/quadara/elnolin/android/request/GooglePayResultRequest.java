package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Reports a Google Play purchase (its data and signature) for an order, so the backend can credit
 * it before the purchase is consumed.
 */
public class GooglePayResultRequest extends BaseRequest<GooglePayResultRequest.Request, GooglePayResultRequest.Response> {

    public static class Request {
        public String orderId;
        public String purchaseInfo;
        public String signature;
        public String uid;
    }

    public static class Response {
        public String orderId;
    }

    public void setRequest(Request request, String uid) {
        request.uid = uid;
        setRequest(request);
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<Response>> callback) {
        service.googlePayResult(mRequest, callback);
    }
}
