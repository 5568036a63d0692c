package com.elnolin.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ELNOLIN_FUNCTION_PAY, arguments: the game's order id (String) and the id of a product of the
 * product list (int). The order's progress comes back as onCreateOrderId and onPayOrderState.
 */
public class ElnolinFuncPay implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            String orgineId = args[0].getAsString();
            int productId = args[1].getAsInt();
            ElnolinManager.getInstance().pay(orgineId, productId);
        } catch (Exception e) {
            ElnolinManager.getInstance().error("pay", "expects an order id and a product id (" + e + ")");
        }
        return null;
    }
}
