package com.elnolin.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ELNOLIN_FUNCTION_SET_THIRD_PAY, argument: whether payments other than Google Play are offered
 * (boolean). A change sends a new onGetProductList2.
 */
public class ElnolinFuncSetThirdPayEnable implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            ElnolinManager.getInstance().setThirdPayEnable(args[0].getAsBool());
        } catch (Exception e) {
            ElnolinManager.getInstance().error("setThirdPayEnable", "expects a boolean (" + e + ")");
        }
        return null;
    }
}
