package com.quadara.elnolin.android.entity;

/**
 * The game's settings from the backend's /config: the keys of Facebook, Google Play billing,
 * Adjust (appsflyerChannel is its app token), Umeng and LanreVan.
 */
public class ApplicationConfig {
    private String appName;
    private String facebookID;
    private String googlepayID;
    private String appsflyerChannel;
    private String umengKey;
    private String lanrevanID;
    private String lanrevanKey;

    public String getAppName() {
        return appName;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public String getGooglepayID() {
        return googlepayID;
    }

    public String getAppsflyerChannel() {
        return appsflyerChannel;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getLanrevanID() {
        return lanrevanID;
    }

    public String getLanrevanKey() {
        return lanrevanKey;
    }
}
