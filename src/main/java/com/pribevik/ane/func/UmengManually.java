/*
 * Forces an update check on the current activity and sends an "Update" status event at once,
 * without waiting for the user's choice.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.update.UmengUpdateAgent;

//手动更新
public class UmengManually implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		UmengUpdateAgent.forceUpdate(context.getActivity());
		context.dispatchStatusEventAsync("Update", "手动更新了");
		return null;
	}

}
