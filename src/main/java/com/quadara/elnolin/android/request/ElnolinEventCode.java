package com.quadara.elnolin.android.request;

import android.content.Context;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.commons.constant.ExceptionStatus;

/**
 * Result codes that the SDK reports to games and screens. The backend's own codes
 * (ExceptionStatus) keep their numbers here.
 */
public enum ElnolinEventCode {
    EVENT_SUCCESS(0),
    ERROR_NETWORK(-1),
    ERROR_SERVER(-2),
    ERROR_GET_CONFIG_ERROR(-3),
    ERROR_PAY_FAILED(-4),
    ERROR_SHARE_FAILED(-6),
    ERROR_SHARE_CANCELED(-7),
    TOKEN_INVALID(ExceptionStatus.TOKEN_INVALID.getCode()),
    USER_NOT_FOUND(ExceptionStatus.USER_NOT_FOUND.getCode()),
    PASSWORD_WRONG(ExceptionStatus.PASSWORD_WRONG.getCode()),
    ACCOUNT_ALREADY_EXIST(ExceptionStatus.ACCOUNT_ALREADY_EXIST.getCode());

    private final int code;

    ElnolinEventCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Shows the toast of an error that any screen may meet (no network, server error, expired
     * login) and returns true; returns false for any other code, which the caller handles.
     */
    public static boolean generalErrorCodeAndToast(Context context, int code) {
        int message;
        if (code == ERROR_NETWORK.code) {
            message = R.string.error_network;
        } else if (code == ERROR_SERVER.code) {
            message = R.string.error_server;
        } else if (code == TOKEN_INVALID.code) {
            message = R.string.error_token_invalid;
        } else {
            return false;
        }
        if (context != null) {
            Tools.showToast(context, message);
        }
        return true;
    }
}
