package com.umeng.message.entity;

/**
 * Stand-in for Umeng push's message (not served): only the custom payload that the project reads.
 */
public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
