/*
 * Returns Runtime.availableProcessors to ActionScript as a number. If building the FREObject
 * fails, a status event is dispatched and null is returned.
 */
package com.talvotia.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetCpuNum implements FREFunction {

	private static FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		FREObject freobj = null;
		try {
			int availableProcessors = Runtime.getRuntime()
					.availableProcessors();
			freobj = FREObject.newObject(availableProcessors);

		} catch (Exception e) {
			_context.dispatchStatusEventAsync("出错了", "出错了");
		}
		return freobj;
	}

}
