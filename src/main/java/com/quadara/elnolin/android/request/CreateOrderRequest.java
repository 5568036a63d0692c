package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;

/**
 * Creates an order on the backend for one product; the answer carries its order id.
 */
public class CreateOrderRequest extends BaseRequest<CreateOrderRequest.Request, CreateOrderRequest.Response> {

    public static class Request {
        public int productId;
        /** The game's own id for this purchase. */
        public String orgineId;
        public String uid;
    }

    public static class Response {
        public String orderId;
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<Response>> callback) {
        service.createProductOder(mRequest, callback);
    }
}
