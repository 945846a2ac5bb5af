/*
 * Cordova plugin that serves only the "payment" action: it turns the raw argument string into
 * Alipay order info, runs PayTask on Cordova's thread pool and reports through callbackContext,
 * with success for result status "9000" and an error carrying the memo or stack trace otherwise.
 */
package com.zaltetor.alipay;

import com.alipay.sdk.app.PayTask;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

public class AlipayPlugin extends CordovaPlugin
{
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	public static final String TAG = "alipay-sdk";

	@Override
	public boolean execute(String action, final String args, final CallbackContext callbackContext) {

		if (action.equals("payment")) {
			try {
				// Drops the wrapping first and last characters and every backslash, so ["a=\"1\""]
				// becomes "a="1"".
				final String payInfo = args.substring(1, args.length() - 1).replaceAll("\\\\", "");
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						try {
							String reason = "";
							PayTask alipay = new PayTask(cordova.getActivity());
							PayResult res = new PayResult(alipay.pay(payInfo));
							String resultCode = res.getResultStatus();
							if ("9000".equals(resultCode)) {
								callbackContext.success("支付成功");
								return;
							} else {
								// resultStatus 非“9000”即视为支付失败
								reason = res.getMemo();
							}
							callbackContext.error("支付失败。原因是：" + reason);
						} catch (Exception e) {
							StringWriter errors = new StringWriter();
							e.printStackTrace(new PrintWriter(errors));
							callbackContext.error("支付失败。原因是：" + errors.toString());
						}
					}
				};

				// execute returns true right after queueing; the payment outcome reaches
				// JavaScript only through callbackContext.
				this.cordova.getThreadPool().execute(payRunnable);
			} catch (Exception e) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				callbackContext.error("支付失败。原因是：" + errors.toString());
			// Setup failures are reported both through the callback and by returning false.
			return false;
			}
		} else {
			callbackContext.error("Invalid Action");
			return false;
		}
		return true;
	}
}
