/*
 * Declares the Retrofit 1 client API for the SDK's backend. Every endpoint is a POST, and its
 * result comes back asynchronously through a Callback with the payload wrapped in DataResponse.
 * Most calls send one JSON body built from a nested Request class and receive the matching nested
 * Response class. The implementation is generated at runtime by the RestAdapter that ServerManager
 * builds. Headers shared by all calls, such as authorization and device identifiers, are therefore
 * added by that adapter's interceptor and are not declared here.
 */
package com.quadara.elnolin.android.server;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.TypedMedia;
import com.quadara.elnolin.android.request.BindingAccountRequest;
import com.quadara.elnolin.android.request.CheckElnolinRegisterRequest;
import com.quadara.elnolin.android.request.CreateOrderRequest;
import com.quadara.elnolin.android.request.CreatePostRequest;
import com.quadara.elnolin.android.request.GetOrderDetailRequest;
import com.quadara.elnolin.android.request.GetPayHistoryRequest;
import com.quadara.elnolin.android.request.GetProductListRequest;
import com.quadara.elnolin.android.request.GetTransactionIdRequest;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.SMSVerificationRequest;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.quadara.elnolin.commons.http.entity.PhoneVerification;
import com.quadara.elnolin.commons.http.entity.SocialLogin;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface ElnolinService {
    /**
     * Sent as a multipart form with four image parts, image1 to image4, and the post fields in a
     * part named post. The fourth argument is named media but still fills image4. In Retrofit 1 a
     * null part is left out of the body, so a post with fewer images can pass null for the unused
     * slots.
     */
    @Multipart
    @POST("/p/v2/api/timeline/add")
    void addPost(@Part("image1") TypedMedia image1,@Part("image2") TypedMedia image2,
                 @Part("image3") TypedMedia image3,@Part("image4") TypedMedia media, @Part("post") CreatePostRequest.Request postRequest,
                 Callback<DataResponse<CreatePostRequest.Response>> callback);



    /**
     * Login alone declares JSON content and accept headers explicitly. The oldId argument, the uid
     * stored by the earlier SDK, is sent in the X-abn-temp header.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/account/login")
    void loginUser(
            @Header("X-abn-temp") String oldId, @Body LoginRequest.Request user,
            Callback<DataResponse<LoginRequest.Response>> callback);

    /**
     * The request and response types come from the shared commons SocialLogin class, not from the
     * android request package that the other account calls use.
     */
    @POST("/socialLogin")
    void checkSocialId(
            @Body SocialLogin.Request user,
            Callback<DataResponse<SocialLogin.Response>> callback);

    /**
     * Registration has its own response type. The account is bound through bindingAccount below,
     * which answers with a login response instead.
     */
    @POST("/account/yoRegister")
    void registerUser(
            @Body RegisterUserRequest.Request user,
            Callback<DataResponse<RegisterUserRequest.Response>> callback);



    /**
     * Binding answers with the same LoginRequest.Response type as login, so a caller can treat a
     * successful bind the way it treats a successful login.
     */
    @POST("/account/bind")
    void  bindingAccount(
            @Body BindingAccountRequest.Request bindAccount,
            Callback<DataResponse<LoginRequest.Response>> callback);




    // region ------------------ config ---------------------
    @POST("/config")
    void getSdkConfig(Callback<DataResponse<ApplicationConfig>> configCallback);
    // endregion ------------------ config ---------------------





    @POST("/order/create")
    void createProductOder(@Body CreateOrderRequest.Request oderRequest,
                           Callback<DataResponse<CreateOrderRequest.Response>> callback);


    /**
     * Despite the name oderId, the argument is the whole GetOrderDetailRequest body, serialized to
     * JSON like the other single-body calls.
     */
    @POST("/order/detail")
    void getOrderDetail(@Body GetOrderDetailRequest.Request oderId,
                            Callback<DataResponse<GetOrderDetailRequest.Response>> callback);


    /**
     * Product listing takes a request body as well, so any paging or filter fields travel in JSON
     * and not in the URL.
     */
    @POST("/product/getList")
    void getProductList(@Body GetProductListRequest.Request request,
                                Callback<DataResponse<GetProductListRequest.Response>> callback);


    @POST("/api/history")
    void  getPayHistory(@Body GetPayHistoryRequest.Request request,
                        Callback<DataResponse<GetPayHistoryRequest.Response>> callback);

    @POST("/order/googlepay")
    void  googlePayResult(@Body GooglePayResultRequest.Request request,
                          Callback<DataResponse<GooglePayResultRequest.Response>> callback);

    // 获取验证码
    @POST("/verification/sms/generate")
    void sendSMSVerification(@Body PhoneVerification.GenerateRequest request,
                             Callback<DataResponse<PhoneVerification.GenerateResponse>> callback);


    //验证
    @POST("/verification/sms/validate")
    void verifySMS(@Body SMSVerificationRequest.Request request,
                   Callback<DataResponse<PhoneVerification.ValidateResponse>> callback);





    /**
     * Unlike the other calls, the payload inside DataResponse is a bare String and not a nested
     * Response type.
     */
    @POST("/api/transaction")
    void getTransactionId(@Body GetTransactionIdRequest.Request request,
                          Callback<DataResponse<String>> callback);


    // 检测注册
    @POST("/account/checkYoRegister")
    void checkElnolinRegister(@Body CheckElnolinRegisterRequest.Request request,
                          Callback<DataResponse<CheckElnolinRegisterRequest.Response>> callback);



}
