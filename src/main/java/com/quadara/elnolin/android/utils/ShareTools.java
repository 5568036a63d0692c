package com.quadara.elnolin.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.request.ElnolinEventCode;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login and sharing. Each first initialises the Facebook SDK with the game's Facebook
 * app id from the SDK config.
 */
public class ShareTools {

    public interface OnGetFbInfo {
        /** The Facebook user; every value but fbId and token may be null. fbId is null when the login failed. */
        void onGetInfo(String fbId, String birthday, String fbEmail, String fbGender, String fbName, String token);

        /** Facebook accepted the login; the user's details are being read. */
        void onLogin();
    }

    /** The outcome of a share: 0 done, or an ElnolinEventCode of a canceled or failed share. */
    public interface OnShareResult {
        void onShareResult(int code);
    }

    /**
     * The Facebook SDK may call back inside its own lock, on any thread; the work is posted to the
     * main thread so that it runs after the lock is released.
     */
    private static void onFacebook(final Activity activity, final Runnable runnable) {
        ElnolinSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    /**
     * Signs in with Facebook, or takes the token of the Facebook user who is signed in already, and
     * then reads the user's details. When they cannot be read, the user's id and token still are.
     */
    public static void loginFacebook(final Activity activity, final CallbackManager manager, final OnGetFbInfo listener) {
        onFacebook(activity, new Runnable() {
            @Override
            public void run() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && !current.isExpired()) {
                    listener.onLogin();
                    readUser(current, listener);
                    return;
                }
                LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        listener.onLogin();
                        readUser(result.getAccessToken(), listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onGetInfo(null, null, null, null, null, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        UetLog.e("ShareTools", "facebook login: " + error);
                        listener.onGetInfo(null, null, null, null, null, null);
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    private static void readUser(final AccessToken token, final OnGetFbInfo listener) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                if (user == null) {
                    listener.onGetInfo(token.getUserId(), null, null, null, null, token.getToken());
                } else {
                    listener.onGetInfo(user.optString("id", token.getUserId()), user.optString("birthday", null),
                            user.optString("email", null), user.optString("gender", null),
                            user.optString("name", null), token.getToken());
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void shareLink(Activity activity, CallbackManager manager, String link, OnShareResult listener) {
        share(activity, manager, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build(), listener);
    }

    /** Shares the image file at the path; an unreadable file fails at once. */
    public static void shareImage(Activity activity, CallbackManager manager, String path, OnShareResult listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            listener.onShareResult(ElnolinEventCode.ERROR_SHARE_FAILED.getCode());
            return;
        }
        share(activity, manager, new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build(), listener);
    }

    private static void share(final Activity activity, final CallbackManager manager, final ShareContent content,
                              final OnShareResult listener) {
        onFacebook(activity, new Runnable() {
            @Override
            public void run() {
                ShareDialog dialog = new ShareDialog(activity);
                dialog.registerCallback(manager, callback(listener));
                dialog.show(content);
            }
        });
    }

    /** Invites friends to the app link, with the image as its preview, where Facebook still can. */
    public static void inviteFriends(final Activity activity, final CallbackManager manager, final String appLink,
                                     final String imageUrl, final OnShareResult listener) {
        onFacebook(activity, new Runnable() {
            @Override
            public void run() {
                // Facebook has closed App Invites: this SDK version can show no invite dialog.
                if (!AppInviteDialog.canShow()) {
                    listener.onShareResult(ElnolinEventCode.ERROR_SHARE_FAILED.getCode());
                    return;
                }
                AppInviteDialog dialog = new AppInviteDialog(activity);
                dialog.registerCallback(manager, callback(listener));
                dialog.show(new AppInviteContent.Builder().setApplinkUrl(appLink).setPreviewImageUrl(imageUrl).build());
            }
        });
    }

    private static <R> FacebookCallback<R> callback(final OnShareResult listener) {
        return new FacebookCallback<R>() {
            @Override
            public void onSuccess(R result) {
                listener.onShareResult(ElnolinEventCode.EVENT_SUCCESS.getCode());
            }

            @Override
            public void onCancel() {
                listener.onShareResult(ElnolinEventCode.ERROR_SHARE_CANCELED.getCode());
            }

            @Override
            public void onError(FacebookException error) {
                UetLog.e("ShareTools", "share: " + error);
                listener.onShareResult(ElnolinEventCode.ERROR_SHARE_FAILED.getCode());
            }
        };
    }
}
