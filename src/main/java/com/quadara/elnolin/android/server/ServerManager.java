/*
 * Builds and caches the one ElnolinService instance and supplies the device and signing helpers it
 * depends on. On the first getService call a RestAdapter is configured with a connection timeout
 * and an interceptor, and every later call returns the same service. The interceptor runs on each
 * request and adds a signed Authorization header from the current access token and stored app
 * token, plus device headers read from SharedPref. The helper methods getAndroidId,
 * getLocalMacAddress and getGoogleAdId write to the same SharedPref keys the interceptor reads.
 * The matching optional headers are therefore only sent once those helpers have stored a non-empty
 * value.
 */
package com.quadara.elnolin.android.server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.utils.Build;
import com.quadara.elnolin.commons.constant.Client;
import com.quadara.elnolin.commons.util.GeneratorUtils;
import com.quadara.elnolin.commons.util.HashUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class ServerManager {
    /**
     * Process-wide cache of the generated service, built once under the class lock in getService.
     */
    private static ElnolinService mElnolinService = null;

    /**
     * Synchronized so that concurrent first calls build a single adapter. The endpoint, client and
     * interceptor are fixed by whichever call comes first, and later contexts are ignored.
     */
    public static synchronized  ElnolinService getService(final Context context) {
        if(mElnolinService == null )
        {
            final Context applicationContext = context.getApplicationContext();
            final  String server = Build.getHttpServer();

            // BASIC keeps the Authorization header and request bodies out of the log
            RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.BASIC;
            // Turns off HTTP keep-alive for every HttpURLConnection in the process, not only this
            // client. Together with the Connection: close header below, each request opens a new
            // connection.
            System.setProperty("http.keepAlive", "false");
            // Overrides connection creation only to set a 10000 ms (10 second) connect timeout.
            // The read timeout keeps the client's default.
            UrlConnectionClient client = new UrlConnectionClient(){
                @Override
                protected HttpURLConnection openConnection(Request request) throws IOException
                {
                    HttpURLConnection connection = super.openConnection(request);
                    connection.setConnectTimeout(10000);
                    return connection;
                }
            };
            RestAdapter.Builder builder = new RestAdapter.Builder()
                    .setClient(client)
                    .setEndpoint(server)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Read on every request, not when the adapter is built, so a login or
                            // logout is reflected from the next call on. With no access token, uid
                            // and token stay null.
                            AccessToken accessToken = ElnolinSdk2.getInstance().getAccessToken();
                            String uid = null;
                            String token = null;
                            if(accessToken != null)
                            {
                                uid = accessToken.getUid();
                                token = accessToken.getToken();
                            }
                            String apptoken = SharedPref.read("elnolin_app_token", context);
                            // A fresh timestamp, nonce and signature are produced per request.
                            // With a null token the string concatenation yields an Authorization
                            // value of "null:" followed by the signature.
                            Map<String, String> authorizationHeaders = getAuthorizationHeaders(apptoken, token, uid);
                            for (Map.Entry<String, String> entry : authorizationHeaders.entrySet()) {
                                request.addHeader(entry.getKey(), entry.getValue());
                            }
                            // The device id is computed only when nothing is stored yet and is
                            // then persisted. Later requests and app restarts reuse the same value
                            // instead of recomputing it.
                            String deviceid = SharedPref.read("X-abn-deviceid", applicationContext);
                            if (TextUtils.isEmpty(deviceid)){
                                deviceid = getDeviceInfo(applicationContext);
                                SharedPref.write("X-abn-deviceid", deviceid, applicationContext);
                            }
                            request.addHeader("X-abn-client", Client.ANDROID.name());
                            request.addHeader("X-abn-deviceid", deviceid);
                            request.addHeader("X-abn-version", String.valueOf(com.quadara.elnolin.android.utils.Build.getVersion()));

                            // The next four headers are added only when a non-empty value is
                            // already in SharedPref, so a missing identifier just drops its
                            // header.
                            String android_id = SharedPref.read("X-abn-android_id", applicationContext);
                            if (!TextUtils.isEmpty(android_id)){
                                request.addHeader("X-abn-android_id", android_id);
                            }

                            String mac = SharedPref.read("X-abn-mac", applicationContext);
                            if (!TextUtils.isEmpty(mac)) {
                                request.addHeader("X-abn-mac", mac);
                            }

                            String google_ad_id = SharedPref.read("X-abn-gps_adid", applicationContext);
                            if (!TextUtils.isEmpty(google_ad_id)) {
                                request.addHeader("X-abn-gps_adid", google_ad_id);
                            }

                            String referrer = SharedPref.read("X-abn-referrer", applicationContext);
                            if (!TextUtils.isEmpty(referrer)) {
                                request.addHeader("X-abn-referrer", referrer);
                            }

                            // The stored app token is sent under both the app id and app token
                            // header names.
                            request.addHeader("X-abn-uid", uid);
                            request.addHeader("X-abn-app-id", apptoken);
                            request.addHeader("X-abn-app-token", apptoken);
                            request.addHeader("Connection", "close");
                        }
                    })
                    .setLogLevel(logLevel);
            RestAdapter restAdapter = builder.build();
            mElnolinService = restAdapter.create(ElnolinService.class);
        }


        return mElnolinService;

    }

    /**
     * Picks a base id in fallback order: the telephony device id, then the Wi-Fi MAC, then
     * ANDROID_ID, whichever is first non-empty. It then appends "-" and the MAC. For example, with
     * no telephony id and MAC "AA:BB" the result is "AA:BB-AA:BB". Any exception, such as a
     * missing permission or a null system service, replaces the whole result with a random UUID.
     */
    public static String getDeviceInfo(Context context) {
        String deviceId;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String device_id = telephonyManager.getDeviceId();
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String mac = wifiInf.getMacAddress();
            if (TextUtils.isEmpty(device_id))
                device_id = mac;
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            deviceId = device_id + "-" + mac;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }
    /**
     * Stores the value under the key the interceptor reads, so X-abn-android_id is sent only after
     * this has run. Returns null if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPref.write("X-abn-android_id", android_id, context);
        } catch (Exception e) {
            e.printStackTrace();
            android_id = null;
        }

        return android_id;
    }


    public static String getLocalMacAddress(Context context) {
        String res = null;
        // Below API 23 the MAC comes from WifiInfo. From API 23 on, the code instead reads the
        // hardware address of the interface named wlan0.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                WifiManager wifiManager = null;
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                res = wifiInfo.getMacAddress();
                // Even a null or empty result is written here. The interceptor skips empty values,
                // so no header is sent in that case.
                SharedPref.write("X-abn-mac", res, context);
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }

            return res;
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface with no hardware address returns an empty string without
                    // caching anything.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte prints as two uppercase hex digits followed by a colon, and
                        // Formatter prints negative bytes as two digits as well. For example,
                        // bytes 0A and 1B build "0A:1B:", and the trailing colon is removed below
                        // to give "0A:1B".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    String mac = res1.toString();
                    SharedPref.write("X-abn-mac", mac, context);
                    return mac;
                }
            } catch (Exception e) {
            }
            // Reached when no wlan0 interface exists or the enumeration throws. Nothing is stored
            // in that case.
            return null;
        }
    }
    public static String getGoogleAdId(final Context context) {


        // Returns the cached advertising id if there is one. Otherwise the id is fetched in the
        // background and this call still returns the empty value. The id only becomes visible to
        // later calls and to the interceptor once the thread has stored it.
        String google_ad_id = SharedPref.read("X-abn-gps_adid", context);
        if (TextUtils.isEmpty(google_ad_id)) {
            // The Play services advertising id lookup blocks and may not run on the main thread,
            // so it runs on a new thread. Every failure is only printed, which leaves the key
            // unset so a later call tries again.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String adId = adInfo.getId();
                        SharedPref.write("X-abn-gps_adid", adId, context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            Thread multiThread = new Thread(runnable);
            multiThread.start();
        }


        return google_ad_id;
    }

    /**
     * A fresh nonce is made on every call, kept local so that concurrent calls do not mix them up.
     * The signature covers the app key, token, uid and nonce.
     */
    public static Map<String, String> getAuthorizationHeaders(String app_key, String token, String user_ID) {
        long timestamp = System.currentTimeMillis();
        String timestampString = timestamp + "";
        String nonce = GeneratorUtils.nonce("");
        String signature = signature(app_key, token, user_ID, nonce);
        // The header value is the token, a colon, then the signature, so the server can split off
        // the token before checking the signature.
        String authorizationToken = token + ":" + signature;

        Map<String, String> map = new HashMap<String, String>();
        map.put("Authorization", authorizationToken);
        map.put("X-abn-timestamp", timestampString);
        map.put("X-abn-nonce", nonce);
        return map;
    }

    /**
     * Builds the base string as "$" app token "%" token "/" uid "#" nonce "^". For example, "a",
     * "t", "u", "n" give "$a%t/u#n^", and a null field appears as the text "null". That string is
     * SHA-256 hashed and hex-encoded. The server must join the same fields in the same order with
     * the same separators, or the signature will not match.
     */
    private static String signature(String app_token, String token,String uid, String nonce) {
        StringBuilder baseStringBuilder = new StringBuilder();
        baseStringBuilder.append("$").append(app_token).append("%").append(token).append("/").append(uid).append("#").append(nonce).append("^");
        String baseString = baseStringBuilder.toString();
        String hex = HashUtils.toHex(HashUtils.sha256(baseString));
        return hex;
    }
}
