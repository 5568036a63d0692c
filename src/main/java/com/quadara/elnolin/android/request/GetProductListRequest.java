/*
 * The caller sets a Request with the country code and calls run; send posts it through
 * getProductList, and on code 0 BaseRequest passes the Response to onResult before any callback
 * hears onSuccess.
 */
package com.quadara.elnolin.android.request;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.JSONUtils;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.server.ElnolinService;
import com.quadara.elnolin.commons.http.entity.DataResponse;

import java.util.List;

/**
 * Fetches the products sold in a country (its telephone code, "0" when unknown), caches them
 * under "applicationProducts" and hands them to the SDK.
 */
public class GetProductListRequest extends BaseRequest<GetProductListRequest.Request, GetProductListRequest.Response> {

    public static class Request {
        public String country;
    }

    public static class Response {
        public List<ProductInfo> products;
    }

    @Override
    protected void send(ElnolinService service, retrofit.Callback<DataResponse<Response>> callback) {
        service.getProductList(mRequest, callback);
    }

    @Override
    protected void onResult(Response data) {
        // A null answer or a null product list skips both the cache and the notice, yet callbacks
        // still hear onSuccess.
        if (data != null && data.products != null) {
            // getContext() holds a context only after BaseRequest.init has run.
            SharedPref.write("applicationProducts", JSONUtils.toJson(data.products), getContext());
            ElnolinSdk2.getInstance().getChangeNotify().notifyProducts(data.products);
        }
    }
}
