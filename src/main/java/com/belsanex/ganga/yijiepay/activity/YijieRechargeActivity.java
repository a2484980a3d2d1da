/*
 * Shows a tabbed recharge screen whose tabs come from a JSON list in the launching intent, and
 * starts a payment for the amount the user enters. onCreate copies the intent extras into fields,
 * inflates the layout and sets up the TabHost. For each array entry it calls one of four tab
 * builders, chosen by the entry's paytype. Each builder fills its tab's amount box from the preset
 * price, adds the tab, and attaches a click handler. That handler checks the edited amount and
 * passes it, with the stored order fields, to SFOnlinePayHelper.pay. Leaving by back press or the
 * back image reports code 5 to the manager's listener when one is set.
 */
package com.belsanex.ganga.yijiepay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.yj.gangapay.NoDoubleClickListener;
import com.belsanex.ganga.yj.gangapay.RechargePayListener;
import com.belsanex.ganga.yj.gangapay.YijiePayManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YijieRechargeActivity extends Activity {
	String userId;
	String productDesc;
	String appUser;
	String callbackInfo;
	String callbackUrl;
	String orderId;
	/**
	 * Preset amount in hundredths, read from PRODUCT_PRICE; it only fills the amount boxes, since
	 * each click handler charges its own parsed value.
	 */
	private int price;
	/**
	 * One listener shared by every pay call from this screen; it is created in onCreate before any
	 * tab is built.
	 */
	RechargePayListener payListner;
	private View view;
	private TabHost tabHost;
	/**
	 * JSON array text from PAY_PARAMS; each element's paytype decides which tabs appear.
	 */
	private String payParam;

	private void alipayAppTab() {

		// 支付宝客户端支付
		String totalPrice = String.format(Locale.US, "%.2f", price / 100f);
		final RelativeLayout alipay_app = (RelativeLayout) view.findViewById(getResourceId("alipay_app_bar"));
		// Only bars for pay types listed in payParam are made visible here.
		alipay_app.setVisibility(View.VISIBLE);
		View alipay_app_info = view.findViewById(getResourceId("alipay_app_info"));
		final EditText alipay_recharge_price = (EditText) alipay_app_info.findViewById(getResourceId("price_input"));
		alipay_recharge_price.setText(totalPrice);

		// setContent takes a view id, so the bar must be inside the TabHost's content area in the
		// inflated layout.
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(createIndicatorView(tabHost, YijiePayManager.getStringRes(this, "sf_alipay_app")))
				.setContent(getResourceId("alipay_app_bar")));
		Button alipay_app_btn = (Button) view.findViewById(getResourceId("alipay_app_btn"));
		alipay_app_btn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String str = alipay_recharge_price.getText().toString();

				float f;
				// A parse failure, including an empty box, falls back to 0 so the check below
				// rejects it.
				try {
					f = Float.parseFloat(str);
				} catch (NumberFormatException e) {
					f = 0;
				}
				// Converts to hundredths and truncates toward zero: "5.00" gives 500, "0.004"
				// gives 0 and "-1" gives -100. This local hides the field, so the edited amount is
				// charged, not the preset one.
				int price = (int) (100 * f);
				if (price <= 0) {
					Toast.makeText(YijieRechargeActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
				} else {
					// All four tabs send these same keys; only the @TYPE value differs, 8 here.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("@CHARGE", price);
					params.put("@DESC", productDesc);
					params.put("@ORDER", orderId);
					params.put("@TYPE", 8);
					params.put("@USERID", userId);
					params.put("@APPUSER", appUser);
					params.put("@CALLBACKINFO", callbackInfo);
					params.put("@CALLBACKURL", callbackUrl);

					SFOnlinePayHelper.pay(YijieRechargeActivity.this, "0", payListner, null, params);
				}
			}
		});

	}

	private void alipayWebTab() {
		// 支付宝网页支付
		String totalPrice = String.format(Locale.US, "%.2f", price / 100f);
		final RelativeLayout alipay = (RelativeLayout) view.findViewById(getResourceId("alipay_bar"));
		alipay.setVisibility(View.VISIBLE);
		final View alipay_info = view.findViewById(getResourceId("alipay_info"));
		final EditText alipay_recharge_price = (EditText) alipay_info.findViewById(getResourceId("price_input"));
		alipay_recharge_price.setText(totalPrice);

		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(createIndicatorView(tabHost, YijiePayManager.getStringRes(this, "sf_alipay")))
				.setContent(getResourceId("alipay_bar")));
		Button alipay_btn = (Button) view.findViewById(getResourceId("alipay_btn"));
		alipay_btn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String str = alipay_recharge_price.getText().toString();

				float f;
				try {
					f = Float.parseFloat(str);
				} catch (NumberFormatException e) {
					f = 0;
				}
				// Same parse and truncation rule as the other tabs; a result of zero or less stops
				// the request.
				int price = (int) (100 * f);
				if (price <= 0) {
					Toast.makeText(YijieRechargeActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("@CHARGE", price);
					params.put("@DESC", productDesc);
					params.put("@ORDER", orderId);
					// @TYPE 32 marks requests from this tab.
					params.put("@TYPE", 32);
					params.put("@USERID", userId);
					params.put("@APPUSER", appUser);
					params.put("@CALLBACKINFO", callbackInfo);
					params.put("@CALLBACKURL", callbackUrl);

					SFOnlinePayHelper.pay(YijieRechargeActivity.this, "0", payListner, null, params);
				}
			}
		});

	}

	/**
	 * Builds a tab label from the sf_tab_menu layout and sets its name text.
	 */
	private View createIndicatorView(TabHost tabHost, String label) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The tab widget is passed only so the label gets matching layout parameters; with
		// attachToRoot false, the TabHost adds the view itself when the tab is added.
		View tabIndicator = inflater.inflate(YijiePayManager.getLayoutRes(this, "sf_tab_menu"),
				tabHost.getTabWidget(), // tab
																		// widget
																		// parent
																		// ,
																		// default
																		// to
																		// tab
																		// host
																		// tab
																		// widget
				false
		);

		final TextView tv = (TextView) tabIndicator.findViewById(getResourceId("name"));
		tv.setText(label);

		return tabIndicator;
	}

	/**
	 * Looks an id up by name at runtime through YijiePayManager, which also stores this activity
	 * as its static context.
	 */
	protected int getResourceId(String string) {
		return YijiePayManager.getIdRes(this, string);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The null check lets the screen close without a report when no listener was registered.
		if (YijiePayManager.getInstance().listener != null) {
			// 用户主动取消充值
			YijiePayManager.getInstance().listener.onCallBack(5, "");
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payListner = new RechargePayListener(this);
		// getExtras is used without a check, so this activity must be started with extras, as
		// startYijieRecharge does.
		Bundle msgData = getIntent().getExtras();
		userId = msgData.getString("USER_ID");
		// A missing PRODUCT_PRICE reads as 0, so every amount box shows 0.00.
		price = msgData.getInt("PRODUCT_PRICE");
		productDesc = msgData.getString("PRODUCT_DESC");
		appUser = msgData.getString("APPUSER");
		callbackInfo = msgData.getString("CALLBACK_INFO");
		callbackUrl = msgData.getString("CALLBACK_URL");
		payParam = msgData.getString("PAY_PARAMS");
		orderId = msgData.getString("ORDER_ID");

		// Kept in a field because every tab builder looks its widgets up from this view.
		view = View.inflate(this, YijiePayManager.getLayoutRes(this, "sf_recharge_layout"), null);
		setContentView(view);
		tabHost = (TabHost) view.findViewById(getResourceId("tabhost"));

		// setup must run before any addTab, because this TabHost is not hosted by a TabActivity.
		tabHost.setup();

		ImageView iv = (ImageView) view.findViewById(getResourceId("btn_back"));
		// Same cancel report as onBackPressed, but here the listener is called after finish is
		// requested.
		iv.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				finish();
				if (YijiePayManager.getInstance().listener != null) {
					YijiePayManager.getInstance().listener.onCallBack(5, "");
				}
			}
		});

		// Tabs are added in array order, so the array sets the tab order.
		try {
			JSONArray array = new JSONArray(payParam);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = array.getJSONObject(i);
				// An entry without paytype counts as 0 and, like any unlisted value, adds no tab;
				// a repeated value runs the same builder again.
				int paytype = jobj.has("paytype") ? jobj.getInt("paytype") : 0;
				switch (paytype) {
				case 1:
					alipayWebTab();
					break;
				case 2:
					wepayTab();
					break;
				case 4:
					alipayAppTab();
					break;
				case 5:
					uppayTab();
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop, but tabs built from earlier entries stay.
			e.printStackTrace();
		}
		final TabWidget tabWidget = tabHost.getTabWidget();

		// Runs after all tabs are added and stacks their labels vertically.
		tabWidget.setOrientation(LinearLayout.VERTICAL);
	}

	private void uppayTab() {
		String totalPrice = String.format(Locale.US, "%.2f", price / 100f);
		final RelativeLayout uppay = (RelativeLayout) view.findViewById(getResourceId("uppay_bar"));
		uppay.setVisibility(View.VISIBLE);
		final View uppay_info = view.findViewById(getResourceId("uppay_info"));
		final EditText uppay_recharge_price = (EditText) uppay_info.findViewById(getResourceId("price_input"));
		uppay_recharge_price.setText(totalPrice);

		tabHost.addTab(tabHost.newTabSpec("tab4")
				.setIndicator(createIndicatorView(tabHost, YijiePayManager.getStringRes(this, "sf_uppay")))
				.setContent(getResourceId("uppay_bar")));
		Button uppay_btn = (Button) view.findViewById(getResourceId("uppay_btn"));
		uppay_btn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String str = uppay_recharge_price.getText().toString();

				float f;
				try {
					f = Float.parseFloat(str);
				} catch (NumberFormatException e) {
					f = 0;
				}
				int price = (int) (100 * f);
				if (price <= 0) {
					Toast.makeText(YijieRechargeActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("@CHARGE", price);
					params.put("@DESC", productDesc);
					params.put("@ORDER", orderId);
					// @TYPE 16 marks requests from this tab.
					params.put("@TYPE", 16);
					params.put("@USERID", userId);
					params.put("@APPUSER", appUser);
					params.put("@CALLBACKINFO", callbackInfo);
					params.put("@CALLBACKURL", callbackUrl);

					SFOnlinePayHelper.pay(YijieRechargeActivity.this, "0", payListner, null, params);
				}
			}
		});

	}

	private void wepayTab() {
		// 微信支付
		String totalPrice = String.format(Locale.US, "%.2f", price / 100f);
		final RelativeLayout wechat = (RelativeLayout) view.findViewById(getResourceId("wechat_bar"));
		wechat.setVisibility(View.VISIBLE);
		final View wechat_info = view.findViewById(getResourceId("wechat_info"));
		final EditText wechat_recharge_price = (EditText) wechat_info.findViewById(getResourceId("price_input"));
		wechat_recharge_price.setText(totalPrice);

		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator(createIndicatorView(tabHost, YijiePayManager.getStringRes(this, "sf_wechatpay")))
				.setContent(getResourceId("wechat_bar")));
		Button wechat_btn = (Button) view.findViewById(getResourceId("wechat_btn"));
		wechat_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String str = wechat_recharge_price.getText().toString();

				float f;
				try {
					f = Float.parseFloat(str);
				} catch (NumberFormatException e) {
					f = 0;
				}
				int price = (int) (100 * f);
				if (price <= 0) {
					Toast.makeText(YijieRechargeActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("@CHARGE", price);
					params.put("@DESC", productDesc);
					params.put("@ORDER", orderId);
					// @TYPE 128 marks requests from this tab.
					params.put("@TYPE", 128);
					params.put("@USERID", userId);
					params.put("@APPUSER", appUser);
					params.put("@CALLBACKINFO", callbackInfo);
					params.put("@CALLBACKURL", callbackUrl);
					SFOnlinePayHelper.pay(YijieRechargeActivity.this, "0", payListner, null, params);
				}
			}
		});

	}
}
