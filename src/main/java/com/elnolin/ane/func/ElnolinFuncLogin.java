package com.elnolin.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ELNOLIN_FUNCTION_LOGIN, no arguments: signs in (onLogin), showing the login screen when no
 * player is signed in.
 */
public class ElnolinFuncLogin implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ElnolinManager.getInstance().login();
        return null;
    }
}
