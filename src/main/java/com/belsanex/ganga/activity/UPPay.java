/*
 * Builds its layout in code from the launching intent's extras, shows the description and price,
 * and starts UnionPay from the button. Every outcome, including back, goes through report. report
 * notifies the listener held by SFPayInterface and then closes the screen.
 */
package com.belsanex.ganga.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.ganga.base.SFPayInterface;
import com.belsanex.ganga.base.YijiePayListener;
import com.unionpay.UPPayAssistEx;

/**
 * UnionPay screen (types 0x10 and 0x40): shows the order from SFPayInterface.genUppayIntent and
 * pays it through UnionPay with the order id as transaction number. UnionPay's "success" reports
 * 2, "cancel" and back report 5, anything else 6; the screen then closes.
 */
public class UPPay extends Activity {
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		orderId = extras.getString("@ORDER");
		// @CHARGE is in hundredths, and getInt gives 0 when it is absent.
		int fee = extras.getInt("@CHARGE");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView desc = new TextView(this);
		desc.setText(extras.getString("@DESC"));
		layout.addView(desc);
		TextView price = new TextView(this);
		// Splits the hundredths into whole and fractional parts: 1999 shows ¥19.99 and 5 shows
		// ¥0.05.
		price.setText(String.format("¥%d.%02d", fee / 100, fee % 100));
		layout.addView(price);
		Button pay = new Button(this);
		pay.setText("银联支付");
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fourth argument is the transaction number, here the order id, and "00" is
				// the mode argument.
				String result = UPPayAssistEx.startPay(UPPay.this, null, null, orderId, "00");
				report("success".equals(result) ? 2 : "cancel".equals(result) ? 5 : 6, result);
			}
		});
		layout.addView(pay);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		// Back is reported as a cancel. report calls finish, so the screen still closes without
		// the super call.
		report(5, "cancel");
	}

	private void report(int code, String text) {
		YijiePayListener listener = SFPayInterface.instance().getCallbackListener();
		// With no listener registered the result is dropped, but the screen still closes.
		if (listener != null) {
			listener.onCallBack(code, text);
		}
		finish();
	}
}
