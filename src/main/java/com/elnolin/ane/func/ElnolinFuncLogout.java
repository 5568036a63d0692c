/*
 * Forwards the call to the shared ElnolinManager and returns null; it ignores the context and
 * arguments, and the outcome arrives later as a status event.
 */
package com.elnolin.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ELNOLIN_FUNCTION_LOGOUT, no arguments: signs out (onLogout).
 */
public class ElnolinFuncLogout implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ElnolinManager.getInstance().logout();
        return null;
    }
}
