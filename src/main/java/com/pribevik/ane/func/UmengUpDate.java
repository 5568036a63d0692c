/*
 * Starts an update check, not limited to Wi-Fi, and reports which dialog button the user pressed
 * as a status event.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

//提示更新
public class UmengUpDate implements FREFunction {
	/**
	 * Overwritten on each call, so dialog clicks are reported to the most recent caller's context.
	 */
	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		this._context = context;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context.getActivity());
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// Statuses other than 5, 6 and 7 send no event.
				switch (status) {
				case 5:// 点击更新
					_context.dispatchStatusEventAsync("Update", "更新了");
					break;
				case 7:// 点击忽略
					_context.dispatchStatusEventAsync("Ignore", "忽略了");
					break;
				case 6:// 点击以后再说
					_context.dispatchStatusEventAsync("NotNow", "没有操作");
					break;
				}
			}
		});
		return null;
	}
}
