/*
 * Reports "come in", then starts push and analytics through UmengMassage with the first argument
 * parsed as the boolean flag; any exception becomes an "init is error" event.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//初始化通用属性
public class UmengInit implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] arr) {
		try {
			context.dispatchStatusEventAsync("UmengInit", "come in");
			Boolean isTrueTime = Boolean.parseBoolean(arr[0].getAsString());
			UmengMassage.getintance().umengInit(context, isTrueTime);
		} catch (Exception e) {
			context.dispatchStatusEventAsync("UmengInit", "init is error");
		}
		return null;
	}

}
