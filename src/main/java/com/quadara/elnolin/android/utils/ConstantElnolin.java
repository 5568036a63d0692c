/*
 * Defines only string constants, grouped by name prefix into preference keys (PREF_ and PREE_),
 * bundle keys, payment type labels, a client label and a folder path. The class has no methods and
 * holds no state.
 */
package com.quadara.elnolin.android.utils;

public class ConstantElnolin
{

    public static final String PREE_KEY_ELNOLIN_TOKEN = "elnolin_token";

    public static final String PREE_KEY_ACCTOKEN = "accesstoken";

    public static final String PREE_KEY_ACCTOKEN_V2 = "accesstoken_v2";

    /**
     * The key strings are written exactly as shown, so a store keyed with these values must use
     * the same spelling.
     */
    public static final String PREE_KEY_GUEST_TOKEN = "gust_token";

    public static final String PREE_KEY_GUEST_PSW = "guest_psw";

    public static final String PREF_KEY_GUEST_UID = "gust_uid";

    public static final String PREE_KEY_FACEBOOK_TOKEN = "facebook_token";

    public static final String PREF_KEY_EMAIL = "email";

    public static final String PREF_KEY_GOOGLEPAY = "google_play";

    public static final String PREF_KEY_UID_SDKV1 = "uid";

    public static final String PREF_KEY_ELNOLIN_UID = "elnolin_uid";

    public static final String PREF_KEY_FACEBOOK_UID = "faceboo_uid";

    public static final String BUNDLE_PHONE_NUMBER = "phone_number";

    public static final String BUNDLE_PHONE_MATCH = "phone_match";

    public static final String BUNDLE_PHONE_MIN_LENGTH = "phone_min_length";

    public static final String BUNDLE_SECURITY_CODE = "bundle_security_code";

    public static final String BUNDLE_PHONE_VERIFICODE = "phone_verificode";

    public static final String APP_USER_COUNTRYCODE = "user_country_code";

    /**
     * Has the same string as AppConfig.APP_TOKEN, so both constants name the same entry when used
     * with the same store.
     */
    public static final String APP_TOKEN = "elnolin_app_token";

    public static final String PAYTYPE_SMS = "sms";

    public static final String PAYTYPE_GOOLGE = "google";

    public static final String PAYTYPE_MOGPAY = "mogplay";

    public static final String PAYTYPE_ATM = "atm";

    /**
     * Upper-case client label, kept in exactly this form.
     */
    public static final String SDK_CLIENT = "ANDROID";

    public static final String PREF_KEY_DEVELOPER_LOGGER = "developer_logger";

    public static final String PREF_KEY_LAST_LONGITUDE = "last_longitude";

    public static final String PREF_KEY_LAST_LATITUDE = "last_latitude";

    /**
     * A relative folder path made of two parts joined with a forward slash.
     */
    public static final String FOLDER_REFERENCE_CODE = "elnolin/reference";

}
