package com.quadara.elnolin.commons.constant;

/**
 * The client platform sent in the X-abn-client header.
 */
public enum Client {
    ANDROID
}
