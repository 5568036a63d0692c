package com.elnolin.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ELNOLIN_FUNCTION_INIT, no arguments: starts the SDK for the AIR activity.
 */
public class ElnolinFuncInit implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ElnolinManager.getInstance().init(context.getActivity());
        return null;
    }
}
