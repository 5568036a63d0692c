/*
 * Opens the feedback screen on the current activity after syncing the feedback agent; any
 * exception is swallowed and null is returned.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.fb.FeedbackAgent;

public class UmengFeedBack implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		try {
		FeedbackAgent fb = new FeedbackAgent(context.getActivity());
		 fb.sync();
		 fb.startFeedbackActivity();
		} catch (Exception e) {
			
		}
		return null;
	}

}
