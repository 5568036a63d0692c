package com.gartetix.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Creates the BaiduContext and keeps it, so that sensor and lifecycle callbacks can send status
 * events through the live context.
 */
public class BaiduExtension implements FREExtension {

	private static FREContext context;

	@Override
	public FREContext createContext(String arg0) {
		context = new BaiduContext();
		return context;
	}

	@Override
	public void dispose() {
		context = null;
	}

	@Override
	public void initialize() {

	}

	/**
	 * Does nothing while no context is live.
	 */
	public static void dispatchStatusEventAsync(String code, String level) {
		if (context != null) {
			context.dispatchStatusEventAsync(code, level);
		}
	}

}
