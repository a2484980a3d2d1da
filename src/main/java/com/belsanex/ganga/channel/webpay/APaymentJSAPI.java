/*
 * Receives calls from the web payment page on behalf of WebPayDialog: finish closes the pay window
 * and reports a status, while notify and retry post tasks to the dialog's UI handler.
 */
package com.belsanex.ganga.channel.webpay;

import android.content.Intent;
import android.provider.Settings;

import com.belsanex.ganga.yijie.pay.WebPayNotifyTask;
import com.belsanex.ganga.yijie.pay.WebPayRetryTask;
import com.belsanex.ganga.yijie.pay.WebPayDialog;

public class APaymentJSAPI {
	public WebPayDialog svc;
	
	public APaymentJSAPI(WebPayDialog service) {
		svc = service;
	}

	public void finish(String tradeId, int code) {
		if (svc.payWindow != null) {
			svc.payWindow.dismiss();
			svc.payWindow = null;
		}
		
		// Status stays 6 unless the trade id passes verifyKey and the code is known, e.g. a
		// verified id with code 1 reports 5.
		int status = 6;
		if(svc.verifyKey(tradeId)) {
			switch(code){
			case 0:
				status = 2;
				break;
			case 1:
				status = 5;
				break;
			case 3:
				status = 3;
				break;
			default:
				break;
			}
		}
		svc.sendMessage(status);
	}

	public void settings() {
		svc.context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		svc.sendMessage(5);
	}

	public void notify(String key, int p2) {
		WebPayDialog.uiHandler.post(new WebPayNotifyTask(this, key));
		
		
	}

	public void retry() {
		WebPayDialog.uiHandler.post(new WebPayRetryTask(this));
	}
}
