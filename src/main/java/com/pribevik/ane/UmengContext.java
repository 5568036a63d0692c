/*
 * Gives an AIR extension context its table of seven native functions, each keyed by the name
 * ActionScript uses to call it. The runtime asks getFunctions for this table and routes each call
 * by name to that handler's call method; dispose holds nothing to release.
 */
package com.pribevik.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pribevik.ane.func.UmengAnalysis;
import com.pribevik.ane.func.UmengExtion;
import com.pribevik.ane.func.UmengFeedBack;
import com.pribevik.ane.func.UmengInit;
import com.pribevik.ane.func.UmengManually;
import com.pribevik.ane.func.UmengNoAndOff;
import com.pribevik.ane.func.UmengUpDate;

import java.util.HashMap;
import java.util.Map;

public class UmengContext extends FREContext {
	/**
	 * These strings must match the names passed from ActionScript exactly; a call with any other
	 * name finds no handler.
	 */
	private static final String UMENG_INIT ="umeng_init";//通用初始化属性
	private static final String UMENG_UPDATE="umeng_update";//提示更新
	private static final String UMENG_FEEDBACK="umeng_feedback";//意见反馈
	private static final String UMENG_MANUALLY="umeng_manually";//手动更新
	private static final String UMENG_ANALYSIS="umeng_analysis";//页面事件
	private static final String UMENG_NOANDOFF="umeng_noandoff";//通知是否接收
	private static final String UMENG_EXTENSION="umeng_extension";//扩展类

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map and fresh handler objects are built on every call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(UMENG_INIT, new UmengInit());
		functionMap.put(UMENG_UPDATE, new UmengUpDate());
		functionMap.put(UMENG_FEEDBACK, new UmengFeedBack());
		functionMap.put(UMENG_ANALYSIS, new UmengAnalysis());
		functionMap.put(UMENG_MANUALLY, new UmengManually());
		functionMap.put(UMENG_NOANDOFF, new UmengNoAndOff());
		functionMap.put(UMENG_EXTENSION, new UmengExtion());


		return functionMap;
	}
}
