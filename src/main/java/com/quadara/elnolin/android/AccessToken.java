package com.quadara.elnolin.android;

import java.io.Serializable;

/**
 * The signed-in account. The SDK stores it as JSON (Gson) under "accesstoken_v2" and passes it in
 * Intents. type is "GUEST", "ELNOLIN" or "FACEBOOK"; bind is above 0 once a guest is bound to an
 * email, phone or Facebook account.
 */
public class AccessToken implements Serializable {
    private String uid;
    private String token;
    private String type;
    private String name;
    private String password;
    private String profileUrl;
    private int bind;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public int getBind() {
        return bind;
    }
}
