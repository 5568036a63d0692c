/*
 * Combines AndroidActivityWrapper's activity-result and state-change callbacks into one type.
 */
package com.adobe.air;

public interface LifeCycle extends AndroidActivityWrapper.ActivityResultCallback,AndroidActivityWrapper.StateChangeCallback {

}
