/*
 * Payment screen for one order: onCreate reads the order and account fields and a JSON list of
 * payment types from the Intent extras, then builds one TabHost tab per listed type. Each tab
 * builder reveals its panel, fills it with the account, product and price, adds the tab and wires
 * its pay button to send the order to SFOnlinePayHelper.pay under a fixed pay-type code. One
 * PayTabListener built in onCreate receives every tab's result, while leaving by the back key or
 * the back image reports code 5 to the listener stored on the YijiePayManager singleton.
 */
package com.belsanex.ganga.yijiepay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yj.gangapay.NoDoubleClickListener;
import com.belsanex.ganga.yj.gangapay.PayTabListener;
import com.belsanex.ganga.yj.gangapay.YijiePayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YijiePayActivity extends Activity {

    String userId;
    private String accountName;
    String productName;
    int productPrice;
    String appUser;
    String callbackInfo;
    String callbackUrl;
    String orderId;
    private TabHost tabHost;
    private View view;
    private String payParam;

    public int count = 0;
    /**
     * Created once in onCreate and shared by all four pay buttons.
     */
    PayTabListener payListner;

    /**
     * Builds the app-pay tab. The price is kept in hundredths and shown with two decimals, so 1999
     * shows as "¥ 19.99"; the panel is set visible and its id then becomes the tab's content. The
     * other three tab builders follow the same steps with their own ids, tag and code.
     */
    private void alipayAppTab() {
        String priceText = "¥ " + String.format("%.2f", ((float) productPrice) / 100);
        {
            RelativeLayout alipayapp_bar;
            alipayapp_bar = (RelativeLayout) view.findViewById(getResourceId("alipay_app_bar"));
            alipayapp_bar.setVisibility(View.VISIBLE);
        }
        {
            View alipay_app_info = view.findViewById(getResourceId("alipay_app_info"));
            // The account, name and price ids are looked up inside each panel's own info view, so
            // all four panels can reuse these id names.
            TextView textView = (TextView) alipay_app_info.findViewById(getResourceId("account"));
            textView.setText(accountName);
            textView = (TextView) alipay_app_info.findViewById(getResourceId("name"));
            textView.setText(productName);
            textView = (TextView) alipay_app_info.findViewById(getResourceId("price"));
            textView.setText(priceText);
        }

        // Tag "tab2"; the content is the existing alipay_app_bar view found by id, so no new view
        // is created.
        tabHost.addTab(tabHost.newTabSpec("tab2").
                setIndicator(this.createIndicatorView(tabHost, YijiePayManager.
                        getStringRes(this, "sf_alipay_app"))).
                setContent(getResourceId("alipay_app_bar")));

        Button alipay_cny_btn = (Button) view.findViewById(getResourceId("alipay_app_btn"));
        alipay_cny_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero or negative price gives a toast and no pay call; a missing PRODUCT_PRICE
                // extra reads as 0 and ends up here.
                if (productPrice <= 0) {
                    Toast.makeText(YijiePayActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
                } else {
                    // The charge goes out in the same hundredths it arrived in, with pay-type code
                    // 8 and the order id from ORDER_ID.
                    Map<String, Object> extraData = new HashMap<String, Object>();
                    extraData.put("@CHARGE", productPrice);
                    extraData.put("@DESC", productName);
                    extraData.put("@ORDER", orderId);
                    extraData.put("@TYPE", 8);
                    extraData.put("@USERID", userId);
                    extraData.put("@APPUSER", appUser);
                    extraData.put("@CALLBACKINFO", callbackInfo);
                    extraData.put("@CALLBACKURL", callbackUrl);
                    SFOnlinePayHelper.pay(YijiePayActivity.this,
                            "0", payListner,
                            null, extraData);
                }
            }
        });
    }

    /**
     * Same steps as alipayAppTab for the alipay_bar panel, with tag "tab1" and code 32.
     */
    private void alipayWebTab() {
        String priceText = "¥ " + String.format("%.2f", ((float) productPrice) / 100);
        {
            RelativeLayout alipay_bar;
            alipay_bar = (RelativeLayout) view.findViewById(getResourceId("alipay_bar"));
            alipay_bar.setVisibility(View.VISIBLE);
        }
        {
            View alipay_info = view.findViewById(getResourceId("alipay_info"));
            TextView textView = (TextView) alipay_info.findViewById(getResourceId("account"));
            textView.setText(accountName);
            textView = (TextView) alipay_info.findViewById(getResourceId("name"));
            textView.setText(productName);
            textView = (TextView) alipay_info.findViewById(getResourceId("price"));
            textView.setText(priceText);
        }

        tabHost.addTab(tabHost.newTabSpec("tab1").
                setIndicator(this.createIndicatorView(tabHost, YijiePayManager.
                        getStringRes(this, "sf_alipay"))).
                setContent(getResourceId("alipay_bar")));

        Button alipay_cny_btn = (Button) view.findViewById(getResourceId("alipay_btn"));
        alipay_cny_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productPrice <= 0) {
                    Toast.makeText(YijiePayActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> extraData = new HashMap<String, Object>();
                    extraData.put("@CHARGE", productPrice);
                    extraData.put("@DESC", productName);
                    extraData.put("@ORDER", orderId);
                    extraData.put("@TYPE", 32);
                    extraData.put("@USERID", userId);
                    extraData.put("@APPUSER", appUser);
                    extraData.put("@CALLBACKINFO", callbackInfo);
                    extraData.put("@CALLBACKURL", callbackUrl);
                    SFOnlinePayHelper.pay(YijiePayActivity.this,
                            "0", payListner,
                            null, extraData);
                }
            }
        });
    }

    /**
     * Same steps for the wechat_bar panel, with tag "tab3" and code 128.
     */
    private void wepayTab() {
        String priceText = "¥ " + String.format("%.2f", ((float) productPrice) / 100);
        {
            RelativeLayout wepay_bar;
            wepay_bar = (RelativeLayout) view.findViewById(getResourceId("wechat_bar"));
            wepay_bar.setVisibility(View.VISIBLE);
        }
        {
            View wepay_info = view.findViewById(getResourceId("wechat_info"));
            TextView textView = (TextView) wepay_info.findViewById(getResourceId("account"));
            textView.setText(accountName);
            textView = (TextView) wepay_info.findViewById(getResourceId("name"));
            textView.setText(productName);
            textView = (TextView) wepay_info.findViewById(getResourceId("price"));
            textView.setText(priceText);
        }

        tabHost.addTab(tabHost.newTabSpec("tab3").
                setIndicator(this.createIndicatorView(tabHost, YijiePayManager.
                        getStringRes(this, "sf_wechatpay"))).
                setContent(getResourceId("wechat_bar")));

        Button wepay_cny_btn = (Button) view.findViewById(getResourceId("wechat_btn"));
        wepay_cny_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productPrice <= 0) {
                    Toast.makeText(YijiePayActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> extraData = new HashMap<String, Object>();
                    extraData.put("@CHARGE", productPrice);
                    extraData.put("@DESC", productName);
                    extraData.put("@ORDER", orderId);
                    extraData.put("@TYPE", 128);
                    extraData.put("@USERID", userId);
                    extraData.put("@APPUSER", appUser);
                    extraData.put("@CALLBACKINFO", callbackInfo);
                    extraData.put("@CALLBACKURL", callbackUrl);
                    SFOnlinePayHelper.pay(YijiePayActivity.this,
                            "0", payListner,
                            null, extraData);
                }
            }
        });
    }

    /**
     * Same steps for the uppay_bar panel, with tag "tab4" and code 16.
     */
    private void uppayTab() {
        String priceText = "¥ " + String.format("%.2f", ((float) productPrice) / 100);

        {
            RelativeLayout uppay_bar = null;

            uppay_bar = (RelativeLayout) view.findViewById(getResourceId("uppay_bar"));
            uppay_bar.setVisibility(View.VISIBLE);
        }
        {
            View cny_info = view.findViewById(getResourceId("uppay_info"));
            TextView textView = (TextView) cny_info.findViewById(getResourceId("account"));
            textView.setText(accountName);
            textView = (TextView) cny_info.findViewById(getResourceId("name"));
            textView.setText(productName);
            textView = (TextView) cny_info.findViewById(getResourceId("price"));
            textView.setText(priceText);
        }

        tabHost.addTab(tabHost.newTabSpec("tab4").
                setIndicator(this.createIndicatorView(tabHost, YijiePayManager.
                        getStringRes(this, "sf_uppay"))).
                setContent(getResourceId("uppay_bar")));

        Button uppay_cny_btn = (Button) view.findViewById(getResourceId("uppay_btn"));
        // Clicks on this button arrive through NoDoubleClickListener's onNoDoubleClick, not
        // through a plain onClick as in the other three tabs.
        uppay_cny_btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (productPrice <= 0) {
                    Toast.makeText(YijiePayActivity.this, "支付金额需要大于0", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> extraData = new HashMap<String, Object>();
                    extraData.put("@CHARGE", productPrice);
                    extraData.put("@DESC", productName);
                    extraData.put("@ORDER", orderId);
                    extraData.put("@TYPE", 16);
                    extraData.put("@USERID", userId);
                    extraData.put("@APPUSER", appUser);
                    extraData.put("@CALLBACKINFO", callbackInfo);
                    extraData.put("@CALLBACKURL", callbackUrl);
                    SFOnlinePayHelper.pay(YijiePayActivity.this,
                            "0", payListner,
                            null, extraData);
                }
            }
        });
    }



    /**
     * Inflates sf_tab_menu against the tab widget without attaching it, so the view gets the
     * widget's layout params and addTab places it; the label goes into its "name" TextView.
     */
    private View createIndicatorView(TabHost tabHost, String label) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View tabIndicator = inflater.inflate(YijiePayManager.getLayoutRes(this, "sf_tab_menu"),
                tabHost.getTabWidget(),
                false);

        final TextView title = (TextView) tabIndicator.findViewById(getResourceId("name"));
        title.setText(label);

        return tabIndicator;
    }

    /**
     * Turns a layout id name into the numeric id that findViewById needs.
     */
    protected int getResourceId(String s) {
        return YijiePayManager.getIdRes(this, s);
    }

    @Override
    public void onBackPressed() {
        // After the base handling, reports code 5 with an empty message to
        // YijiePayManager.listener, the one YijiePayCenter.setPayListener stores, then closes; the
        // back image in onCreate does the same.
        super.onBackPressed();
        YijiePayManager manager = YijiePayManager.getInstance();
        YijiePayListener payListener = manager.listener;
        if(payListener != null)
        {
            payListener.onCallBack(5, "");
        }

        finish();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payListner = new PayTabListener(this);

        // Extras must be present; missing String keys read as null, and a missing PRODUCT_PRICE
        // reads as 0, which the pay buttons refuse.
        Bundle extras = getIntent().getExtras();
        userId = extras.getString("USER_ID");
        accountName = extras.getString("ACCOUNT_NAME");
        productName = extras.getString("PRODUCT_NAME");
        productPrice = extras.getInt("PRODUCT_PRICE");
        appUser = extras.getString("APPUSER");
        callbackInfo = extras.getString("CALLBACK_INFO");
        callbackUrl = extras.getString("CALLBACK_URL");
        payParam = extras.getString("PAY_PARAMS");
        orderId = extras.getString("ORDER_ID");

        view = View.inflate(this, YijiePayManager.getLayoutRes(this, "sf_pay_tab"), null);
        setContentView(view);

        tabHost = (TabHost) view.findViewById(getResourceId("tabhost"));
        // A TabHost found by id must be set up before addTab, so this runs before any tab builder.
        tabHost.setup();

        ImageView imageView = (ImageView)view.findViewById(getResourceId("btn_back"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YijiePayManager manager = YijiePayManager.getInstance();
                YijiePayListener payListener = manager.listener;
                if(payListener != null)
                {
                    payListener.onCallBack(5, "");
                }
                finish();
            }
        });


        // Each entry's paytype picks a builder: 1 alipayWebTab, 2 wepayTab, 4 alipayAppTab, 5
        // uppayTab. Type 3 and entries without paytype, read as 0, add no tab. A parse error is
        // printed and ends the loop, keeping the tabs already added.
        try
        {
            JSONArray json_array = new JSONArray(payParam);
            for(int i = 0; i< json_array.length(); ++i)
            {
                JSONObject jsonObject = json_array.getJSONObject(i);
                int paytype = jsonObject.has("paytype") ? jsonObject.getInt("paytype"):0;
                switch (paytype)
                {
                    case 1:
                        this.alipayWebTab();
                        break;
                    case 2:
                        this.wepayTab();
                        break;
                    case 3:
                        break;
                    case 4:
                        this.alipayAppTab();
                        break;
                    case 5:
                        uppayTab();
                        break;
                }
            }
        }
        catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // Set once all tabs are added, laying their indicators out top to bottom.
        tabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
    }
}
