package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talvotia.ane.func.CopyTo;
import com.talvotia.ane.func.GetCpuNum;
import com.talvotia.ane.func.UnZip;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes the copy, CPU count and unzip functions to ActionScript under their class names.
 */
public class ZipContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("CopyTo", new CopyTo());
		functionMap.put("GetCpuNum", new GetCpuNum());
		functionMap.put("UnZip", new UnZip());
		return functionMap;
	}

	@Override
	public void dispose() {

	}

}
