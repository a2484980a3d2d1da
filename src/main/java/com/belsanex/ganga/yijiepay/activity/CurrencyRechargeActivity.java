/*
 * Screen for topping up a virtual-currency balance: onCreate reads the account, balance, rate and
 * a JSON list of payment types from the launching Intent, builds the layout and adds one radio
 * button per listed type. The user picks or types an amount in the PriceAdapter grid and picks a
 * method, which land in the shared fields selectPrice and selectPayType. The recharge button turns
 * selectPrice into hundredths and hands it to SFOnlinePayHelper.pay, reporting through the
 * rechargeListener taken from the YijiePayManager singleton at creation.
 */
package com.belsanex.ganga.yijiepay.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yj.gangapay.PriceAdapter;
import com.belsanex.ganga.yj.gangapay.YijiePayManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyRechargeActivity extends Activity {

    public static Activity activity = null;

    private String account;
    String userId;
    private int productPrice;
    String productDesc;
    String appUser;
    String callbackInfo;
    String callbackUrl;
    private long balance;
    private String payParam;
    private long rechargeRate;
    private String vcName;

    int selectPayType = 0;
    /**
     * Amount in whole units, a float so that the starting productPrice/100 can carry cents; the
     * charge sent is this times 100.
     */
    float selectPrice = 0;

    YijiePayListener payListner;

    RadioButton rbtn_aplipayweb = null;
    RadioButton rbtn_aplipayapp = null;
    RadioButton rbtn_yeepay = null;
    RadioButton rbtn_wx = null;
    RadioButton rbtn_up = null;
    EditText inputPrice = null;
    TextView priceText;
    int [] priceMap = {10, 30, 50, 100, 200, 500};

    /**
     * Builds a full-width radio button with its label and icon, stores it in rbtn_aplipayapp and
     * appends it to rg; a non-null field later marks the method as offered. addAlipayWeb, addUppay
     * and addWepay repeat these steps with their own label, icon and field.
     */
    private void addAlipayApp(RadioGroup rg) {
        rbtn_aplipayapp = new RadioButton(this);
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_rb.setMargins(10, 0, 10, 0);
        rbtn_aplipayapp.setLayoutParams(params_rb);
        rbtn_aplipayapp.setText(YijiePayManager.getStringRes(this, "sf_alipay_app"));
        rbtn_aplipayapp.setTextSize(14);
        rbtn_aplipayapp.setTextColor(YijiePayManager.getColorRes(this, "sf_black_color"));
        rbtn_aplipayapp.setPadding(8, 0, 0, 0);

        rbtn_aplipayapp.setButtonDrawable(YijiePayManager.getDrawableRes(this, "zfb_image"));
        rbtn_aplipayapp.setCompoundDrawablesWithIntrinsicBounds(0, 0, YijiePayManager.getDrawableRes(this, "@android:drawable/btn_radio"), 0);
        rbtn_aplipayapp.setVisibility(View.VISIBLE);
        rg.addView(rbtn_aplipayapp);
    }

    /**
     * Called for both paytype 1 and 3, so each such entry makes a new button and puts it in
     * rbtn_aplipayweb, while earlier ones stay in the group.
     */
    private void addAlipayWeb(RadioGroup rg) {
        rbtn_aplipayweb = new RadioButton(this);
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_rb.setMargins(10, 0, 10, 0);
        rbtn_aplipayweb.setLayoutParams(params_rb);
        rbtn_aplipayweb.setText(YijiePayManager.getStringRes(this, "sf_alipay"));
        rbtn_aplipayweb.setTextSize(14);
        rbtn_aplipayweb.setTextColor(YijiePayManager.getColorRes(this, "sf_black_color"));
        rbtn_aplipayweb.setPadding(8, 0, 0, 0);

        rbtn_aplipayweb.setButtonDrawable(YijiePayManager.getDrawableRes(this, "zfb_image"));
        rbtn_aplipayweb.setCompoundDrawablesWithIntrinsicBounds(0, 0, YijiePayManager.getDrawableRes(this, "@android:drawable/btn_radio"), 0);
        rbtn_aplipayweb.setVisibility(View.VISIBLE);
        rg.addView(rbtn_aplipayweb);
    }

    private void addUppay(RadioGroup rg) {
        rbtn_up = new RadioButton(this);
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_rb.setMargins(10, 0, 10, 0);
        rbtn_up.setLayoutParams(params_rb);
        rbtn_up.setText(YijiePayManager.getStringRes(this, "sf_uppay"));
        rbtn_up.setTextSize(14);
        rbtn_up.setTextColor(YijiePayManager.getColorRes(this, "sf_black_color"));
        rbtn_up.setPadding(8, 0, 0, 0);

        rbtn_up.setButtonDrawable(YijiePayManager.getDrawableRes(this, "up_image"));
        rbtn_up.setCompoundDrawablesWithIntrinsicBounds(0, 0, YijiePayManager.getDrawableRes(this, "@android:drawable/btn_radio"), 0);
        rbtn_up.setVisibility(View.VISIBLE);
        rg.addView(rbtn_up);
    }

    private void addWepay(RadioGroup rg) {
        rbtn_wx = new RadioButton(this);
        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_rb.setMargins(10, 0, 10, 0);
        rbtn_wx.setLayoutParams(params_rb);
        rbtn_wx.setText(YijiePayManager.getStringRes(this, "sf_wechatpay"));
        rbtn_wx.setTextSize(14);
        rbtn_wx.setTextColor(YijiePayManager.getColorRes(this, "sf_black_color"));
        rbtn_wx.setPadding(8, 0, 0, 0);

        rbtn_wx.setButtonDrawable(YijiePayManager.getDrawableRes(this, "wx_image"));
        rbtn_wx.setCompoundDrawablesWithIntrinsicBounds(0, 0, YijiePayManager.getDrawableRes(this, "@android:drawable/btn_radio"), 0);
        rbtn_wx.setVisibility(View.VISIBLE);
        rg.addView(rbtn_wx);
    }

    /**
     * Accepts digits only. "" or any string with a non-digit (such as "-5" or "1.5") gives 0, as
     * does a digit string beyond Integer.MAX_VALUE, such as "3000000000". A null str throws.
     */
    final int stringToInteger(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        if(!str.isEmpty() && pattern.matcher(str).matches())
        {
            try {
                return Integer.valueOf(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        else{
            return 0;
        }
    }

    /**
     * Turns a layout id name such as "btn_back" into the numeric id that findViewById needs.
     */
    protected int getResourceId(String s)
    {
        return YijiePayManager.getIdRes(this, s);
    }

    /**
     * The back key only closes the screen; unlike the back image set up in onCreate, it sends
     * nothing to rechargeListener.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before PriceAdapter and the grid listener, which use the static activity
        // field rather than this.
        activity = this;
        // Captured once here for the recharge button, while the back image rereads
        // rechargeListener when tapped.
        payListner = YijiePayManager.getInstance().rechargeListener;

        // The launching Intent must carry extras; a missing int or long key reads as 0 and a
        // missing String as null, and VC_NAME is needed because vcName.isEmpty() is called below.
        Bundle extras = getIntent().getExtras();
        account = extras.getString("ACCOUNT_NAME");
        userId = extras.getString("USER_ID");
        productPrice = extras.getInt("PRODUCT_PRICE");
        // Fixed here rather than read from extras, so every recharge goes out with @DESC
        // "virtualcoin" and an empty @CALLBACKINFO.
        productDesc = "virtualcoin";
        appUser = extras.getString("APPUSER");
        callbackInfo = "";
        callbackUrl = extras.getString("CALLBACK_URL");
        balance = extras.getLong("BALANCE");
        payParam = extras.getString("PAY_PARAMS");
        rechargeRate = extras.getLong("RECHARGE_RATE");
        vcName = extras.getString("VC_NAME");

        // PRODUCT_PRICE is in hundredths: 1500 gives a starting selectPrice of 15.0, shown as
        // "15.0" and sent back as 1500.
        selectPrice = (float)productPrice/100;

        final View view = View.inflate(this, YijiePayManager.getLayoutRes(this, "sf_currency_charge_layout"), null);
        setContentView(view);

        ImageView imageView = (ImageView)view.findViewById(getResourceId("btn_back"));
        // Reports code 5 with an empty message to whichever rechargeListener the manager holds at
        // tap time, then closes.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YijiePayManager manager = YijiePayManager.getInstance();
                YijiePayListener payListener = manager.rechargeListener;
                if(payListener != null)
                {
                    payListener.onCallBack(5, "");
                }
                finish();
            }
        });

        TextView textView = (TextView) view.findViewById(getResourceId("account"));
        textView.setText(account);

        TextView tv = (TextView) view.findViewById(getResourceId("balance_label"));
        // An empty VC_NAME falls back to the generic platform-coin label; otherwise the name is
        // the prefix of the balance label.
        if(!vcName.isEmpty())
        {
            tv.setText(vcName+"余额：");
        }
        else
        {
            tv.setText("平台币余额：");
        }

        textView = (TextView) view.findViewById(getResourceId("balance"));
        textView.setText(""+balance);


        // Gets the static activity, which equals this by now; the adapter supplies the amount
        // cells that the item listener below reads.
        PriceAdapter priceAdapter = new PriceAdapter(activity);
        GridView grid = (GridView)view.findViewById(getResourceId("select_price"));
        grid.setAdapter(priceAdapter);

        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        final RadioGroup rg = (RadioGroup)view.findViewById(getResourceId("rg_pay_type"));
        // payParam is parsed as a JSON array of objects with an optional int paytype; a parse
        // error is printed and ends the loop, keeping any buttons added before it.
        try
        {
            JSONArray json_array = new JSONArray(payParam);
            for(int i = 0; i< json_array.length(); ++i)
            {
                JSONObject jsonObject = json_array.getJSONObject(i);
                // An entry without paytype reads as 0, which, like any unlisted number, matches no
                // case and adds nothing.
                int paytype = jsonObject.has("paytype") ? jsonObject.getInt("paytype"):0;
                switch (paytype) {
                    case 1:
                        this.addAlipayWeb(rg);
                        break;
                    case 2:
                        this.addWepay(rg);
                        break;
                    case 3:
                        this.addAlipayWeb(rg);
                        break;
                    case 4:
                        this.addAlipayApp(rg);
                        break;
                    case 5:
                        this.addUppay(rg);
                        break;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        // setChecked runs before the change listener is attached, so the default's code is set by
        // hand here. The priority is fixed and ignores JSON order: [{"paytype":2},{"paytype":5}]
        // adds rbtn_wx and rbtn_up, checks rbtn_wx and sets 128.
        if(rbtn_aplipayweb != null)
        {
            this.selectPayType = 32;
            rbtn_aplipayweb.setChecked(true);
        }
        else if(rbtn_aplipayapp != null)
        {
            this.selectPayType = 8;
            rbtn_aplipayapp.setChecked(true);
        }
        else if(rbtn_wx != null)
        {
            this.selectPayType = 128;
            rbtn_wx.setChecked(true);
        }
        else if(rbtn_up != null)
        {
            this.selectPayType = 16;
            rbtn_up.setChecked(true);
        }

        // Maps the checked button's id back to its code; the null checks skip methods that
        // payParam did not offer, and an id matching none leaves selectPayType as it was.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbtn_aplipayweb != null && rbtn_aplipayweb.getId() == checkedId) {
                    selectPayType = 32;
                }
                else if (rbtn_aplipayapp != null && rbtn_aplipayapp.getId() == checkedId) {
                    selectPayType = 8;
                }
                else if (rbtn_wx != null && rbtn_wx.getId() == checkedId) {
                    selectPayType = 128;
                }
                else if (rbtn_up != null && rbtn_up.getId() == checkedId) {
                    selectPayType = 16;
                }
            }
        });

        priceText = (TextView) view.findViewById(getResourceId("pay_price"));
        priceText.setText(""+selectPrice);

        tv = (TextView) view.findViewById(getResourceId("rate"));
        if(!vcName.isEmpty())
        {
            // The rate string resource is a format pattern taking the recharge rate and then the
            // currency name.
            tv.setText(String.format(YijiePayManager.getStringRes(this, "sf_excharge_rate"), rechargeRate, vcName));
        }
        else
        {
            tv.setText(String.format(YijiePayManager.getStringRes(this, "sf_excharge_rate"), rechargeRate, "平台币"));
        }


        // Each cell holds a view with id "text": an EditText cell takes a typed amount, and any
        // other cell holds a fixed amount.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView text = (TextView) view.findViewById(getResourceId("text"));
                // a custom amount is typed in; follow the typed text as the price
                if (text instanceof EditText) {
                    // the field already followed keeps its one watcher
                    if (inputPrice == text) {
                        return;
                    }
                    // Tapping a different EditText moves tracking to it, and the watcher added to
                    // the earlier field stays attached.
                    inputPrice = (EditText) text;
                    inputPrice.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // The label shows the raw text while selectPrice gets the parsed
                            // value: "25" sets 25 and sends 2500, while "2.5" is shown as typed
                            // but sets 0.
                            selectPrice = stringToInteger(String.valueOf(charSequence));
                            priceText.setText(String.valueOf(charSequence));
                        }

                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    return;
                }
                // Tapping the amount already chosen clears it: with selectPrice 30, tapping "30"
                // restores the cell's default look and resets the price to 0.0. Integer.valueOf
                // here needs fixed cells to hold digits.
                if(selectPrice == Integer.valueOf(text.getText().toString()))
                {
                    view.setBackgroundResource(YijiePayManager.getDrawableRes(activity, "price_default_button"));
                    text.setTextColor(YijiePayManager.getColorRes(activity, "sf_black_color"));
                    selectPrice = 0.0f;
                    priceText.setText("0.0");
                    return;
                }

                selectPrice = stringToInteger(text.getText().toString());
                priceText.setText(text.getText().toString());


            }
        });

        Button rechargeBtn = (Button)view.findViewById(getResourceId("recharge_button"));
        // Amount and pay type are read at tap time, so a cleared selection goes out as @CHARGE 0;
        // no @ORDER key is put, unlike in YijiePayActivity.
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> extraData = new HashMap<String, Object>();
                // The int cast truncates toward zero: 15.0 gives 1500.
                extraData.put("@CHARGE", (int)(selectPrice*100));
                extraData.put("@DESC", productDesc);
                extraData.put("@TYPE", selectPayType);
                extraData.put("@USERID", userId);
                extraData.put("@APPUSER",appUser);
                extraData.put("@CALLBACKINFO",callbackInfo);
                extraData.put("@CALLBACKURL",callbackUrl);
                SFOnlinePayHelper.pay(CurrencyRechargeActivity.this,
                        "0", payListner,
                        null, extraData);
            }
        });
    }
}
