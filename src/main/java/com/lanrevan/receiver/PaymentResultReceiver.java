/*
 * Waits for a broadcast whose action equals the billing scheme and parses its "msg" extra. When
 * the response is valid and its tid matches the current transaction, it opens a VIEW intent on
 * that scheme carrying the numeric status and transaction id, then reports the status to the
 * listener. The constructor registers the receiver with the billing activity, and the first
 * matching broadcast unregisters it, so each instance handles one result.
 */
package com.lanrevan.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.base.log.Logger;
import com.lanrevan.base.util.ResponseUtils;
import com.lanrevan.base.util.TransactionHelper;
import com.lanrevan.core.pay.ResponseParser;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Constants;
import com.lanrevan.interfaceClass.PaymentListener;

public class PaymentResultReceiver extends BroadcastReceiver
{
	private PaymentListener listener; 
	private Billing billing; 
	/**
	 * Set to true once unregisterReceiver has run, so it runs at most once.
	 */
	private boolean registered = false ;
	
	public PaymentResultReceiver(Billing billing, PaymentListener listener) {
		this.billing = billing;  
		this.listener = listener; 
		// The filter action is the scheme string itself, so only broadcasts with exactly that
		// action arrive.
		IntentFilter filter = new IntentFilter(billing.getScheme());  
        billing.getActivity().registerReceiver(this, filter); 
	}

	@Override
	public void onReceive(Context context, Intent intentpayment) {
		Logger.log(intentpayment.getAction());
		if (intentpayment.getAction().equals(billing.getScheme())) {
			try {
				String msg = intentpayment.getStringExtra("msg");
				Logger.log(msg);
				try {
					ResponseParser.Response response = ResponseParser.parse(msg);
					// A response for another transaction is ignored but still leads to
					// unregistering in the finally block.
					if (ResponseUtils.isValid(response)
							&& billing.getTransactionId().equals(response.get("tid"))) {
						String statusStr = ResponseUtils.normalize(response.get("status"));
						// A non-numeric status is dropped with no intent and no listener call.
						if (TransactionHelper.isNumeric(statusStr)) {
							int status = Integer.parseInt(statusStr);
							Intent intent = new Intent();
							// Set action to ACTION_VIEW
							intent.setAction("android.intent.action.VIEW");
							// Set flags FLAG_ACTIVITY_NEW_TASK 0x10000000
							intent.addFlags(268435456);
							intent.setData(Uri.parse(billing.getScheme()));
							intent.putExtra("status", status);
							intent.putExtra("transactionId",
									billing.getTransactionId());
							// If no activity handles this intent, ActivityNotFoundException skips
							// the listener call and the failure is reported with
							// Constants.ERROR_CODE instead.
							context.startActivity(intent);
							listener.onResult(14, status, 0,
									billing);
						}
					}
				}  catch (PayException e) {
					// Parse failures are only printed.
					e.printStackTrace();
				} catch(ActivityNotFoundException e) {
					TransactionHelper.report(billing.getActivity(),
							billing.getTransactionId(),
							billing.getPrice() + "",
							Constants.ERROR_CODE, "SMS", "Activity not found!");
				}
			} finally {
				if(!registered){
					context.unregisterReceiver(this);
					registered = true ; 
				}
			}
		}
	}
}
