/*
 * Shows a payment window over an Activity and exchanges data with a remote pay page through it.
 * The constructor builds a title bar with a cancel button above a WebView that exposes a script
 * bridge named sfpapi. It then shows a local loading page and queues a timeout task. loadPayPage
 * packs app, device and SIM fields into a tagged packet, encrypts and Base64-encodes it into the
 * pay URL, and stamps startTime. verifyKey later decrypts the key the page returns and accepts it
 * only if it reports code 0 and echoes that same startTime, while failures go as message codes to
 * a per-instance handler.
 */
package com.belsanex.ganga.yijie.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.ganga.base.IUtils;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.channel.webpay.APaymentJSAPI;
import com.belsanex.ganga.channel.webpay.APaymentJSAPIBeanMR1;
import com.belsanex.ganga.channel.webpay.PaymentUIWindow;

import java.util.Random;

public final class WebPayDialog {
	/**
	 * Time the current pay request was built; loadPayPage sends it as tag 3 and verifyKey requires
	 * the returned timestamp to equal it, so reloading the page makes any key from an earlier load
	 * fail.
	 */
	long startTime;
	private Handler handler;
	YijiePayListener listener;
	/**
	 * Starts at 0; in loadPayPage only the value 1 switches the title to the recharge text, and
	 * every other value shows the pay text.
	 */
	int payType;
	Button cancelButton;
	/**
	 * Static, so the first instance creates it and every later instance reuses the handler built
	 * around that first dialog.
	 */
	public static Handler uiHandler;
	public PaymentUIWindow payWindow;
	/**
	 * Supplies randomness to CipherUtil.encrypt for each request packet this dialog builds.
	 */
	Random random;
	public Context context;

	public WebPayDialog(Context context,
			YijiePayListener listener) {
		this.random = new Random();
		// Per-instance handler that sendMessage posts to, separate from the shared uiHandler.
		this.handler = new PayUiHandler(this);
		this.context = context;
		this.payType = 0;
		this.listener = listener;

		// Bound to the main looper, so the loading timeout task that showLoading posts runs on the
		// UI thread.
		if (uiHandler == null)
			uiHandler = new PayMainHandler(this, Looper.getMainLooper());
		// createWindow catches every error and returns false, so a failed build reaches the
		// handler only as message 6 and never as an exception.
		if (!createWindow())
			sendMessage(6);
	}

	// Builds the encrypted order query and opens the pay page in the given view.
	static void loadPayPage(WebPayDialog dialog, WebView view) {
		// Taken before the packet is built; the same value is written as tag 3 and compared again
		// in verifyKey.
		dialog.startTime = System.currentTimeMillis();
		dialog.setTitleText(dialog.payType == 1 ? "充值" : "支付");
		long startTime = dialog.startTime;
		int payType = dialog.payType;
		new FieldWriter();
		Random random = dialog.random;
		// The header is a magic int followed by a field count of 0, which is patched once all
		// fields are known.
		PacketBuffer packet = new PacketBuffer();
		packet.writeMagic(303692378);
		packet.writeCount(0);
		FieldWriter.putField(packet, 1, String.valueOf(IUtils.getMiddleAppid()));
		FieldWriter.putField(packet, 2, String.valueOf(IUtils.getMiddleChannelId()));
		FieldWriter.putField(packet, 3, startTime);
		FieldWriter.putField(packet, 4, DeviceInfo.valueForTag4());
		FieldWriter.putField(packet, 5, DeviceInfo.valueForTag5());
		FieldWriter.putField(packet, 6, DeviceInfo.valueForTag6());
		FieldWriter.putField(packet, 7, DeviceInfo.valueForTag7());
		FieldWriter.putIntField(packet, 8, DeviceInfo.valueForTag8());
		FieldWriter.putIntField(packet, 9, DeviceInfo.valueForTag9());
		FieldWriter.putField(packet, 10, DeviceInfo.valueForTag10());
		FieldWriter.putField(packet, 11, DeviceInfo.valueForTag11());
		FieldWriter.putIntField(packet, 12, DeviceInfo.valueForTag12());
		FieldWriter.putField(packet, 13, AppInfo.valueForTag13());
		FieldWriter.putField(packet, 14, "" + AppInfo.valueForTag14());
		FieldWriter.putField(packet, 15, AppInfo.valueForTag15());
		FieldWriter.putField(packet, 17, AppInfo.valueForTag17());
		FieldWriter.putField(packet, 18, AppInfo.valueForTag18());
		FieldWriter.putField(packet, 19, IUtils.getYJPayType());
		FieldWriter.putByteField(packet, 20, 1);
		FieldWriter.putByteField(packet, 21, 0);
		FieldWriter.putField(packet, 22, AppInfo.valueForTag22());
		// Counts the fields written so far: tags 1 to 15 plus 17 to 22 make 21.
		int count = 21;
		// one block of fields per ready SIM slot
		for (int slot = 0; slot < 2; slot++) {
			int offset;
			// Slot 0 uses tags 23, 24 and 25. Slot 1 ORs 26 into them, which gives 31, 26 and 27,
			// and none of these collide with the fixed tags.
			if (slot > 0) {
				offset = 26;
			} else {
				offset = 0;
			}
			// A slot whose state is not 5 adds nothing, so a device with neither slot in that
			// state sends only the 23 fixed fields.
			if (SimInfo.getState(slot) == 5) {
				FieldWriter.putField(packet, offset | 0x17, SimInfo.valueForTag23(slot));
				count++;
				FieldWriter.putField(packet, offset | 0x18, SimInfo.valueForTag24(slot));
				SimInfo.refresh();
				FieldWriter.putField(packet, offset | 0x19, SimSlotInfo.valueForTag25(slot));
				// Together with the increment above, count rises by 3 for the three fields this
				// slot added.
				count = count + 1 + 1;
			}
		}
		// These two tags are written after the slot loop, which is why the header count written
		// below is count plus 2; with one qualifying slot that is 21 + 3 + 2 = 26.
		FieldWriter.putField(packet, 29, IUtils.getChannelId());
		FieldWriter.putField(packet, 30, AppInfo.valueForTag30());
		// final field count goes into the header slot at offset 4
		packet.writeAt(count + 1 + 1, 4);
		// Encrypted in mode 7 with this dialog's Random; verifyKey decrypts replies with the same
		// mode 7.
		String query = Base64Util.encode(CipherUtil.encrypt(packet.toByteArray(), 7, random));
		// Filled once and cached in the static field, so every later load in the process reuses
		// it.
		if (baseUrl == null) {
			baseUrl = new String(IUtils.WEB_PAY_URL);
		}
		// The whole encrypted packet travels in the path, as base URL + /pay/1/q/ + query + /.
		String url = new StringBuilder(String.valueOf(baseUrl)).append("/pay/1/q/")
				.append(query).append("/").toString();
		PayLogger.log("loadweb: " + url);
		view.loadUrl(url);
	}

	private boolean createWindow() {
		try {
			// A Context that is not an Activity makes this cast throw, and the catch below turns
			// that into false like any other failure.
			Activity active = (Activity) context;
			payWindow = new PaymentUIWindow(active);
			active.setTheme(android.R.style.Theme_Light_NoTitleBar);
			WebView render = new WebView(active);
			// getWebView looks the view up by this id, so the two values must match.
			render.setId(0x12345689);
			RelativeLayout relativeLayout = new RelativeLayout(active);
			TextView titleTextView = new TextView(active);

			cancelButton = new Button(active);

			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			int[] colors = { 0xFF5C5C5C, 0xFF111111 };
			GradientDrawable gradientDrawable = new GradientDrawable(
					orientation, colors);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 2, 10, 2);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// setTitleText finds the title by this id.
			titleTextView.setId(0x12347689);
			titleTextView.setText("请稍候");
			titleTextView.setTextAppearance(active,
					android.R.style.TextAppearance_WindowTitle);
			titleTextView.setTextColor(Color.WHITE);
			relativeLayout.addView(titleTextView, layoutParams);
			render.requestFocus();
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			cancelButton.setId(0x12345678);
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(new CancelClickListener(this));

			relativeLayout.addView(cancelButton, buttonParams);

			relativeLayout.setBackgroundDrawable(gradientDrawable);
			LinearLayout layout = new LinearLayout(active);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams landParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(relativeLayout, landParams);
			WebSettings settings = render.getSettings();
			// Script must be enabled for the pay page and for the error page's buttons, which call
			// the sfpapi bridge registered below.
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			render.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// From API 17 a WebView exposes only methods annotated with @JavascriptInterface to
			// the page, and a different bridge class is chosen for those versions; both are
			// registered as sfpapi.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				render.addJavascriptInterface(
						new APaymentJSAPIBeanMR1(this), "sfpapi");
			} else {
				render.addJavascriptInterface(new APaymentJSAPI(this),
						"sfpapi");
			}
			render.setPadding(0, 0, 0, 0);
			landParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			landParams.setMargins(0, 0, 0, 0);
			layout.addView(render, landParams);
			payWindow.setContentView(layout);
			render.setWebViewClient(new PayWebViewClient(this, render));

			render.setOnKeyListener(new PayKeyListener(this));

			// Shows the loading page and the window; with a delay of 0, LoadingTimeoutTask is
			// queued to run as soon as the main looper gets to it.
			showLoading(0);
			return true;
		} catch (Throwable t) {
		}
		return false;
	}

	public final WebView getWebView() {
		// Returns null while payWindow was never created.
		return payWindow == null ? null : (WebView) payWindow
				.findViewById(0x12345689);
	}

	/**
	 * Builds a self-contained error page. Code 1 is a network error and is the only case that adds
	 * a button calling sfpapi.settings(), 2 is a signature failure, and any other value gets the
	 * unknown-error text. Every page has a retry button that calls sfpapi.retry().
	 */
	public static String buildErrorHtml(int error) {
		boolean withSettings = false;
		String title = null;
		String message = null;
		switch (error) {
		default:
			title = "未知错误";
			message = "出现未知错误，点击重试以重试";
			break;
		case 2:
			title = "签名验证失败";
			message = "签名验证失败，点击重试以重试";
			break;
		case 1:
			title = "联网出现错误，请检查您是否打开了网络";
			message = "联网出现错误，请检查您的网络比如WIFI是否正常，点击重试以重试";
			withSettings = true;
		}

		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<title>" + title + "</title>");
		html.append("<style>");
		html.append("body { margin: 0px;outline: medium none;}");
		html.append(".ui-info,.ui-fee {margin: 1em}");
		html
				.append(".ui-seperator { background-color: #000000; color: #F0F0F0;");
		html
				.append("font-size: 11px; padding-top: 3px; padding-bottom: 3px; }");
		html
				.append(".ui-seperator-inner { margin-left: 8px; padding-top: 3px; }");
		html.append(".ui-paymethod-btn { background-color: #4040FF;");
		html.append("border-left-width: 0; border-right-width: 0;");
		html
				.append("position: relative; font-family: Helvetica,Arial,sans-serif;");
		html
				.append("background: -webkit-gradient(linear, left top, left bottom, color-stop(0%, #FFFFFF), color-stop(100%, #C0C0C0));");
		html.append("background: -webkit-linear-gradient(FFFFFF, C0C0C0);");
		html.append("background: linear-gradient(#FFFFFF, #C0C0C0) repeat scroll 0 0 #111111;");
		html
				.append("color: #000000; padding-top: 1em; padding-bottom: 1em; padding-left: 8px;}");
		html
				.append(".ui-paymethod-type { text-align:center; font-weight: bold; margin-bottom: 6px; }");
		html.append("</style>");
		html.append("</head>");
		html.append("<body>");
		html.append("<div class=\"ui-info\">");
		html.append(message);
		html.append("</div>");
		html.append("<div class=\"ui-seperator\">");
		html.append("<span class=\"ui-seperator-inner\">您可以</span>");
		html.append("</div>");
		html.append("<div class=\"ui-paymethod-btn\" onclick=\"sfpapi.retry()\">");
		html
				.append("<div><div class=\"ui-paymethod-type\">点击此处进行重试</div></div>");
		html.append("</div>");
		if (withSettings) {
			html
					.append("<div class=\"ui-paymethod-btn\" onclick=\"sfpapi.settings()\">");
			html
					.append("<div><div class=\"ui-paymethod-type\">点击此处修改网络设置</div></div>");
			html.append("</div>");
		}
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	/**
	 * Filled lazily by loadPayPage and shared by all instances.
	 */
	static String baseUrl = null;

	/**
	 * timeout is the delay in milliseconds before LoadingTimeoutTask runs on the shared main
	 * handler. This needs a created window, since it uses the WebView and payWindow directly.
	 */
	public final void showLoading(int timeout) {
		WebView renderView = getWebView();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<html>");
		stringBuffer.append("<head>");
		stringBuffer.append("<title>打开支付界面中，请稍候</title>");
		stringBuffer.append("<style type=\"text/css\">");
		stringBuffer
				.append("div.loading {width:20px;height:20px;display:inline-block;");
		// The spinner image is embedded as a data URI, so the loading page fetches nothing over
		// the network.
		stringBuffer.append("background-image: url('data:image/gif;base64,");
		stringBuffer.append("R0lGODlhFAAUAMIAAOTm5PT29Ozu7Pz+/Ozq7Pz6/PTy9P7+/iH/C05FVFNDQVBFMi4wAwEAAAAh+QQJCQAHACwAAAAAFAAUAAADdXiqE0IAEBHGuirAyCMx2DEYHDEZW2RYi+AZxVWgkbBoUhweOBCIHN3uUPAUcKDhguRzAYTKAsQkUWKmKuvFmdUqnFOvgrphWYuSgCRpJX0GG2gIDbAwCfIFXcgErGR3NgsDXAACAjQcMCE4KRJrUShTJgFyCQAh+QQJCQAUACwAAAAAFAAUAIQEAgSMjozMysxERkTk5uT09vQcHhwMCgzs7uykpqRsamz8/vwEBgRUVlTs6uz8+vwkIiQMDgz08vS8urz+/v4AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAFiyAlikuBOAQDNUkxvmKBEjRgA8YEU4tEEw4HQjE4AA4CxOKFoDkkD2YgQJOMZMDojoIluBY/7ZbycD6w1vHI520SxOoyEOVQw4KztF3kru5HbnR/IkFANEt7cg4FQHpqPk8LM3A7cgRLbA6UI5ZibAQSiCIPmQgvC30ECAgSM1WbWK6GT3GtdEEFlCEAIfkECQkAFwAsAAAAABQAFACEBAIEjI6M3NrcREZE7O7sHB4c/Pr8DA4MnJ6cbGps5Obk9Pb0NDY0pKakBAYEVFZU9PL0JCIk/P78FBIUbG5s7OrsrKqs/v7+AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABYzgJYrSQlSKEz3NMr7igio0YAOFBV8SRCuVCiExONwShheBVoEkR4SAEZAYyYDPnaBga/B+2d1FYCxArhAxLMBAQJaKsNrARFXUu+AvjVf+FHx9InB2giN6MxKGdEALQIF4Pk0SM3IwjAqKPlhzYCObgIojBptCLxJwNAQEEDM0TjtXrkCPeKSIQQtyIQAh+QQJCQAZACwAAAAAFAAUAIQEAgSMjoxERkTc2tzs7uxsamwcHhz8+vwMDgzExsRUUlSkpqTk5uT09vR0dnQEBgRMSkz08vRsbmwkIiT8/vwUEhRUVlSsqqzs6uz+/v4AAAAAAAAAAAAAAAAAAAAAAAAFkGAmilRDYMwzKUszvmKDMjRgA8YFZ1REMxgMoSBA3AqHF4GGiSRHhIARUBjJgM/dwGBb8H7ZXWZgNESuETEs0F0ywuqIUYHCqHcQHC19fxVse31+NnWCIwkBDjMUhgdMDUB8fT5NFDNwMI40jD5YappvI50MEYwjB51CLxRuNAQEETN7mFeyQJF3qEFAQQ1wIQAh+QQJCQAcACwAAAAAFAAUAIQEAgSMjozc2txEQkTs7uxsamwcHhycnpzk5uRUUlT8+vwMDgykpqTk4uRMSkz09vQEBgTc3txERkT08vRsbmwkIiSkoqTs6uxUVlT8/vwUEhSsqqz+/v4AAAAAAAAAAAAFnyAnitlDXAhUJcwzvuJzNUgN3ICxwVw20YjLhVAYLHAFxYtQu0yUI0LgCCiMZI0LlCcw3Bi9GmLL4wiOhgl2UoYFbhYCLdN+TY4J1KUOc+RqbHwjBTeAgoM3MwSHIhI5TAh0gncACQ9BgXxvAAcZM2N8ZzkuE01kLwoRAwBgIqWAkiIKrw0HLxmQNQQEEyhiBLFXM75NmHU+J0FCE8EcIQAh+QQJCQAbACwAAAAAFAAUAIQEAgSMjoxERkTMzszs6uwkIiRsamz09vQUEhSkoqRUUlQMDgzk5uT08vR8enz8/vysqqwEBgRMSkzc2tzs7uw8Pjxsbmz8+vwcHhykpqRUVlT+/v4AAAAAAAAAAAAAAAAFmOAmis9BEUxUKNkxvuKBMjRgAxgEb09DMwQCxSBY3AyXF4VGaCRHlIARYBjJgM/dBGPL8H7Z3WZixDSuDTEsYEssGWF1w6hAEdQ7CY6Wxr8MNnx+fzZ2gyMCODMPh3MACgdAfX5sAAkPM3EwZDhpPlhqW10jnwwNjKRSNlUjD280FBQNBBVHLjBXMzQOOF5qF7N2BAMJtyMhACH5BAkJABoALAAAAAAUABQAhAQCBIyOjERGRNza3Ozu7GxqbBweHMTGxPz6/AwODKSipFRSVOTm5PT29Hx+fKyqrAQGBExKTPTy9GxubCQiJPz+/BQSFKSmpFRWVOzq7P7+/gAAAAAAAAAAAAAAAAAAAAWboCaKVUNkDEQtVzO+YoMyNGADxgNrlUQzmQyhIEjcCogXgZaRJEeEgBFQGMmAz93AYLvwftmdZmA0SK4SMSxgUywZYbXEuEBl1LsIjpbGvwo2fH5/NnaDIwI4MxWHcwALDUB9fmwAChUzcTBkOGk+WGpbXSOfDBKMpFI2VSMVbwwHEQVEU1QuMFcONzcGXmoIDQ4GEBAGCwq3IyEAIfkECQkAGgAsAAAAABQAFACEBAIEjI6MREZE3Nrc7O7sHB4cbGpspKak/Pr8DA4MVFJU5Obk9Pb0LC4svLq8BAYEpKKkTEpM9PL0JCIkbG5srKqs/P78FBIUVFZU7Ors/v7+AAAAAAAAAAAAAAAAAAAABZ6gJooWQ2TLMykHM74igy40YANFBWuWRC+ZDMEgSNwMiBeBlpEkR4SAEWAYyYDP3aBgO/B+2Z1mYCxIrhIxLGCDLBdhtcSoQGXUuwiOlsa/DDZ8fn82doMjAjgzFodzAAoMQH1+bAAQFjNxMGQ4aT4VDQNqW10jDjYJAZMaElI2VSMIgKgCBkRTVC4wB1w3vgVeagwQCgUPDwUKELojIQAh+QQJCQAaACwAAAAAFAAUAIQEAgSEgoRERkTc2tzs7uxsamwcHhykoqRUUlT8+vwMDgxMTkzk5uT09vSsqqwEBgSMjoxMSkz08vRsbmwkIiSkpqRUVlT8/vwUEhTs6uz+/v4AAAAAAAAAAAAAAAAAAAAFoaAmildDZMxDIVUzvmKDMjRgA4YDa5dEM5kMoSBQ3AqJF4GWkSRHBIgRUBjJgM/dwGCr8H7ZnWZgNEiuEjEMYjssGWG1xLhAZdS7CI6Wxr8KNnx+fzYBC1WDIgI4CAAKfX5zAAgHNhCJbAAHDVwKA35kOGkVNhSfYltdI4COEJAaElI2iCIJrI4CBURTVC4wFVw3wgZeag0HCAYPDwaUviMhACH5BAkJABkALAAAAAAUABQAhAQCBIyOjERGRNza3Ozu7BweHGxqbPz6/AwODKSipFRSVOTm5PT29CQmJKyqrAQGBExKTPTy9CQiJGxubPz+/BQSFKSmpFRWVOzq7P7+/gAAAAAAAAAAAAAAAAAAAAAAAAWiYCaKFENgyyMpFjO+IoMuNGADhQNnVEQvGAzBIEDcDIcXgYaJJEeEgBFgGMmAz92gYLNkDr/sLjMwFiKJRgAzhgVsCQUAEWm/IkYFV2CHCXAPVH0vBjeCgyKFOAB8iBl/BXJ0iHgACgk2AYhvAAkMXAgDfWU4dRY2EqJjW10jiggBdSMRUjZVIweKcwIGRFNULjAWXIY3BV5tDHEFDw+RnjAhACH5BAkJABQALAAAAAAUABQAhAQCBIyOjERGRNza3BweHGxqbAwODKSipFRSVPTy9KyqrPz6/AQGBExKTCQiJGxubBQSFKSmpFRWVPT29P7+/gAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAWXICWKU4Q4DOMg0TS+okIAdE0TCkwtRW0IhYLAUCssXg+aIZB4JQJEQGGkuA10osEMEKFMZoYrNkskJA60wPgVoB0QAENzLUoQETMB/SUAEBhSeyM9RYIihHmGFH0EcHKCdgAIaABqe20AB19xYmMDZU0RNA6dMFo0XYdKTE5QNFMjPD5AQlFSLjARWzY3qVgTb38MjZowIQAh+QQJCQAaACwAAAAAFAAUAIQEAgSMjoxERkTU0tTs6uxsamwcHhz09vRUUlQMDgykoqTk5uT08vT8/vxcWlysqqwEBgRMSkzc2tzs7uxsbmwkIiT8+vxUVlQUEhSkpqT+/v4AAAAAAAAAAAAAAAAAAAAFoaAmikeGVNBCTEczvuJjADSw3LcEa1ZRJ4ICgaAaJAqWF4WWCExeFsaFVhg9aAbdTjOo0DKawyyh3WokCYCBoaAFzK8ATYEAJBjw0SSNmAnyLxFqEABVgCI+NYaHiX6HIgJqdXeHDHxtAG+AcgAKYnZlWwMYangZNBWhL11fI4lNeCMMAWmFUIl2QQUCtYUHOxkzNcMGYGYHdAYQEAYInjAhACH5BAkJABoALAAAAAAUABQAhAQCBIyOjERGRNza3Ozu7BweHGxqbJyenPz6/AwODFRSVKSmpOTm5PT29DQyNAQGBExKTPTy9CQiJGxubKSipPz+/BQSFFRWVKyqrOzq7P7+/gAAAAAAAAAAAAAAAAAAAAWeoCaKzaJID5MRTTW+IlYANMDcdwNriFEnAkMmo7pFXKMJLREgvBCRojNGKwx2IgRO15glrtgsDkGhBcIvwsFBUQASEfQokgAoZgL5CwIoPAAGeiM+NYGCGoR4hxoCfW5wgnR2ZQBnegE0B11vYGEDdQU6CzQSnTADMwALg0sBcXMBdYBPhG9BBgKygDowC6k1NQWrYQ1tfg8FChS8IyEAIfkECQkAGgAsAAAAABQAFACEBAIEjI6MREZE3NrcZGZk7O7sHB4c/Pr8DA4MpKKkVFJUfH585ObkbG5s9Pb0rKqsBAYETEpMbGps9PL0JCIk/P78FBIUpKakVFZU7Ors/v7+AAAAAAAAAAAAAAAAAAAABaWgJorOpVAQkxVONb7iYwA0wNy3A2uHVCMCQiGjuk1cowYNESi8DhMiwxmjGQY70aE40ThmCGxWe8scErTA+DXJKQCI7pqsmgnmrwwRApDgRwU3NH5/GoEMdoUaBBELb3F/EwgACmgAangBNAlfcGJjA5MGXRc0FJ8wAzMAFyM+cAFyIhMBkwAETwQ/AhISAra3BzsXqzU1Bq1jDgkKBhAQBpU6LyEAIfkECQkAGQAsAAAAABQAFACEBAIEjI6MREZE3Nrc7O7sHB4cbGps/Pr8DA4MpKKkVFJU5Obk9Pb0JCYkrKqsBAYETEpM9PL0JCIkbG5s/P78FBIUpKakVFZU7Ors/v7+AAAAAAAAAAAAAAAAAAAAAAAABaFgJoqMpUjPghEMNb6iUwA0sNw3A2eHUSMCAwajukVcowkNESC8DpGiM0YrDHaiA07HmCGu2OwNc0jQAuFXdMFQABCR9Eirmgnkr+HiATDgRwQ3NH5/GYELdoWGRG5wfxRjZgBoeGsRXW9gYQxjBxkWNBKaMAMNAQtxIj5vAakiEQEINA5Pq29BBgKyg54wFjM1wQUWaQwJCgUPDwUKCTovIQAh+QQJCQAaACwAAAAAFAAUAIQEAgSMjoxERkTc2txkZmTs7uwcHhxUUlT8+vwMDgykoqTk5uRsbmz09vRcWlysqqwEBgRMSkxsamz08vQkIiRUVlT8/vwUEhSkpqTs6uz+/v4AAAAAAAAAAAAAAAAAAAAFn6Amig12UNCSFY01vuJjADSw3HcDa4hUJwJCIaO6TVwjBi0RKLwQE+LCGaMZBjsRojjRNGYJbFZ7yyAUtMD4NckdAInumqyaCeavDBECkOBHBTc0fn8agQt2hYZEb3F/FmVoAGp4bQsTX3BiYw1EZhoYNBSbMJ1GIz5wAXIiFpaXTwQ/AhISAhg4Ewg7GDM1NA4qrDsNCgcGEBAGBC0wIQAh+QQJCQAZACwAAAAAFAAUAIQEAgSMjozc2txERkTs7uwcHhxsamykpqT8+vwMDgxUUlTk5uT09vS0trQEBgSkoqRMSkz08vQkIiRsbmysqqz8/vwUEhRUVlTs6uz+/v4AAAAAAAAAAAAAAAAAAAAAAAAFnGAmisyhSM6CEUw1viJVADSw3DcDZ4hRJwMDBqO6RVyjCS0RILwQkaIzRisIdiIETseYJa7Y7A2DeNAC4Vd0wVAAEpH0SKuaDeSv4cIBMOBHBDc0fn8ZgQt2hYZEbnB/FWNmAGh4axFdb2BhDERkGQc0EpownEYjPm8BcSMVawurWagABQQEEUQ4EQg7BzMKRTgYsDsMDw24K0cwIQAh+QQJCQAaACwAAAAAFAAUAIQEAgSMjoxERkTU0tTs6uwcHhxsamz09vQMDgykoqRUUlTk5uT08vQsKiz8/vysqqwEBgRMSkzc2tzs7uwkIiRsbmz8+vwUEhSkpqRUVlT+/v4AAAAAAAAAAAAAAAAAAAAFm6AmigemUNBCTIczvuJTADSw3PcBa5ZRIwIDgaC6MVyjCg0RmLwsjKIzRitIdiILTneYIa7Y7I1gSdAC4Vd0cVAAEIz0SKuaCeSv4QICMOBHEzc0fn8agQt2hYZEbnB/DmNmAGh4awxdb2BhB0RkGhgADQM6WBZEC3EiARJGSFkHOKkiDoc3ExMMp0YWO5xFOJ2yOw65nUMMvC8hACH5BAkJABoALAAAAAAUABQAhAQCBISGhERGRMTGxOTm5GxqbPT29BweHAwODKSmpFRSVOzu7HRydPz+/AQGBIyOjExKTNza3Ozq7GxubPz6/CQiJBQSFKyqrFRWVPTy9P7+/gAAAAAAAAAAAAAAAAAAAAWToCaKRqJUDiEtRjO+4nUANEDctwFrVFEjgoJEorplXKMJDfFYvCiZojNGO0R2IgpOZ5ghrtjsTUJJ0B7hV5RgUAAQmfRIq5oJ5K8hgVbAjxY3DgB9fhqABAwBA4UaeodIcnQSBipxeFESR0QEFJE4LmtkYXScI2sER0+hU1mHNwsLGZtGnTAGRLNFmWlQekOTtSMhACH5BAkJABYALAAAAAAUABQAhAQCBIyOjNza3ERGROzu7BweHPz6/AwODKSmpGxqbOTm5PT29KyurAQGBFRWVPTy9CQiJPz+/BQSFKyqrGxubOzq7P7+/gAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAWMoCWKC+JAjVIRSzS+4lQANKDc9wJbRlIfg0Sloro9XCMK7RAgvAyPojNGKwh2IgNOt5gdrtjsrQJlDALhV1SxIKgM6VGEOFTFX3TjfeTGPfYifXSAFnVECkhxWioLKn93URVHh3Bpi4gWa2Rhl5WZfok8mlMiEX03BAQPh0aeIwt5OHSPWFCGQwuuFiEAOw==");
		stringBuffer.append("');");
		stringBuffer.append("}</style>");
		stringBuffer.append("</head>");
		stringBuffer.append("<body>");
		stringBuffer.append("<table style=\"width:100%; height:100%; text-align:center;\">");
		stringBuffer.append("<tr><td align=\"center\"><table><tr><td><div class=\"loading\"></div></td><td><span>打开支付界面中，请稍候……</span></td></tr></table></td></tr>");
		stringBuffer.append("</table>");
		stringBuffer.append("</body>");
		stringBuffer.append("</html>");
		String html = stringBuffer.toString();
		setTitleText("请稍候");
		// Loaded from a string, so the page appears before any request for the pay page is made.
		renderView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		uiHandler.postDelayed(new LoadingTimeoutTask(this), timeout);
		payWindow.show();

	}

	public final void setTitleText(CharSequence content) {
		// Does nothing when the window was never built.
		if (payWindow != null) {
			TextView textView = (TextView) payWindow
					.findViewById(0x12347689);
			textView.setText(content);
		}
	}

	// Decodes and decrypts the key returned by the pay page and checks that it
	// reports success for the request started at startTime.
	public final boolean verifyKey(String key) {
		// Cleared only when the packet passes every structural check below; any exception leaves
		// the method returning false.
		boolean fail = true;
		try {
			KeyResult result = new KeyResult();
			ByteReader reader = new ByteReader(CipherUtil.decrypt(
					Base64Util.decode(key), 7));
			// Expected layout: a varint length, that many JSON bytes, then a varint signature
			// length that must equal everything left. When the JSON part is empty, an int check
			// value, a varint entry count and the entries follow.
			int jsonLen = reader.readVarInt();
			// The JSON part must leave room for the signature length; with 10 bytes remaining, for
			// example, jsonLen 10 is rejected.
			if (jsonLen >= 0 && jsonLen < reader.remaining()) {
				byte[] json = new byte[jsonLen];
				reader.read(json, 0, jsonLen);

				int signLen = reader.readVarInt();
				if (signLen > 0 && signLen == reader.remaining()) {
					// Only an empty JSON part leads on to the binary entries; a key with a
					// non-empty JSON part fails.
					if (jsonLen == 0) {
						int verify = reader.readInt();
						if (verify == -89828151) {
							int len = reader.readVarInt();
							// Each entry starts with a varint id. Ids 1 and 3 skip two bytes and
							// read a long that is discarded, 2 skips two bytes and stores an int
							// as the result code, and 4 skips two bytes and stores a long as the
							// timestamp. Any other id is followed by a varint length, and that
							// many bytes are skipped.
							for (int i = 0; i < len; i++) {
								// Stops on the reader's error flag, so a truncated entry list ends
								// the loop instead of reading further.
								if (reader.error) {
									break;
								}
								boolean verified = false;
								int fun = reader.readVarInt();
								switch (fun) {
								case 1:
									reader.skip(2);
									reader.readLong();
									verified = true;
									break;
								case 3:
									reader.skip(2);
									reader.readLong();
									verified = true;
									break;
								case 2:
									reader.skip(2);
									result.code = reader.readInt();
									verified = true;
									break;
								case 4:
									reader.skip(2);
									result.timestamp = reader.readLong();
									verified = true;
								}
								if (!verified) {
									reader.skip(reader.readVarInt());
								}
							}

							if (!reader.error || reader.remaining() > 0)
								fail = false;
						}
					}
				}
			}

			// Requires code 0 and the timestamp from the most recent loadPayPage; a key from an
			// earlier page load carries an older timestamp and is rejected.
			if (!fail && result.code == 0 && result.timestamp == startTime)
				return true;
			else
				return false;
		} catch (Throwable t) {
			// Malformed Base64 or cipher input ends up here, is logged, and yields false.
			t.printStackTrace();
			PayLogger.log("ERROR:verifyWebPayKey " + t.toString());
		}
		return false;
	}

	/**
	 * Posts the code to this instance's handler, not to the static main-thread handler; the
	 * constructor sends 6 when the window cannot be built.
	 */
	public final void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
}
