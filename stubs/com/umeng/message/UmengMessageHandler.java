package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push's message handler (not served): PushAgent hands each custom message to
 * dealWithCustomMessage, which does nothing unless overridden.
 */
public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
