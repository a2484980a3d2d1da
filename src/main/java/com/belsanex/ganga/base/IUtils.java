/*
 * Static helper state and utilities for the payment SDK. init stores the Context that the
 * metadata, network, handler and signature helpers all read later, so it must run before any of
 * them. Channel, app and customer identifiers come from manifest meta-data and fall back to fixed
 * strings or to the public fields. httpGet and httpPost each build a fresh client through
 * getNewHttpClient and shut its connection manager down afterwards. Login, buoy, skin,
 * switch-account and pay-type flags are plain static fields with no synchronization.
 */
package com.belsanex.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.belsanex.ganga.yijie.pay.AlipayOrderHelper;
import com.belsanex.ganga.yijie.pay.CipherUtil;
import com.belsanex.ganga.yijie.pay.PayLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class IUtils
{

	/**
	 * A shared object that callers can pass or synchronize on. Nothing in this class reads it.
	 */
	public static Object		ANY_HANDLER						= new Object();

	public static String		appKey							= "";
	private static int			yjPayType						= 0;
	public static int			appId							= 0;
	public static int			channelId						= 0;
	public static Context		context;
	public static final int		BIND_EMAIL_TYPE					= 0;

	public static final int		FIND_PASSWORD_TYPE				= 2;

	private static boolean		mLoginFlag;
	private static boolean		mShowBuoy;
	private static int			mSkinIndex;

	private static boolean		mSwitchAccount;

	public final static int		MAX_PASSWORD_LENGTH				= 20;
	public final static int		MIN_PASSWORD_LENGTH				= 6;

	public final static int		MIN_USER_NAME_LENGTH			= 6;

	public static Handler		mainHandler;

	private static final int[]	NETWORKS_TO_CHECK				= { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX };

	/**
	 * Only ever read and written as raw bytes. init and setRequstServerUrl replace it with the
	 * UTF-8-less default getBytes() of a caller's string, and bytesToString turns it back.
	 */
	public static byte[]		REQUEST_SERVER_URL				= new byte[] { 104, 116, 116, 112, 58, 47, 47, 116, 101, 115, 116, 111, 109, 115, 100, 107, 46, 120, 105, 97, 111, 98, 97, 108, 101, 105, 46, 99, 111, 109, 58, 53, 53, 53, 57, 47, 112, 97, 121, 103, 97, 116, 101, 47, 98, 47, 112, 97, 121 };

	/**
	 * Empty until init receives a non-null payUrl.
	 */
	public static byte[]		WEB_PAY_URL						= new byte[0];

	public static Random		random;

	public static final String	TAG								= "yijie";

	public static String MD5(String text)
	{
		return AlipayOrderHelper.md5(text);
	}

	public static String bytesToString(byte[] b)
	{
		return new String(b);
	}

	/**
	 * Returns null when the input is acceptable, otherwise a localized message looked up by
	 * resource name. Checks run in order, so the first failure wins: nulls, then username length
	 * (for example "ab" gives sf_invalid_username), then password length. Only after that does it
	 * run either the e-mail check or the account-name rules.
	 */
	public static String checkInputValid(Context appContext, String uName, String password, boolean checkMail)
	{

		String ret = null;

		if (uName == null || password == null)
		{
			ret = AlipayOrderHelper.getString(appContext, "sf_account_input_empty");
		}
		else if (uName.length() < IUtils.MIN_USER_NAME_LENGTH)
		{
			ret = AlipayOrderHelper.getString(appContext, "sf_invalid_username");
		}
		else if (password.length() < IUtils.MIN_PASSWORD_LENGTH)
		{
			ret = AlipayOrderHelper.getString(appContext, "sf_invalid_passwd");
		}

		else
		{
			if (checkMail)
			{
				if (!isEmail(uName))
				{
					ret = AlipayOrderHelper.getString(appContext, "sf_invalid_email");
				}
			}
			else
			{
				// Matches any name whose first character is a digit. For example "12abc" is
				// rejected with sf_account_num_start_error before the alphanumeric check runs.
				Pattern pattern = Pattern.compile("^(\\d+)(.*)");
				Matcher matcher = pattern.matcher(uName);
				if (matcher.matches())
				{

					ret = AlipayOrderHelper.getString(appContext, "sf_account_num_start_error");

				}
				else if (!uName.matches("^[A-Za-z0-9]+"))
				{
					ret = AlipayOrderHelper.getString(appContext, "sf_account_input_error");
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true as soon as any of the mobile, Wi-Fi or WiMAX networks is CONNECTED or
	 * CONNECTING. Missing network types are skipped. Any exception is logged and the method
	 * returns false.
	 */
	public static boolean checkNetwork()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only logs. With a null manager the getNetworkInfo call in the loop throws, the catch
			// logs it, and the method returns false.
			if(cm == null){
				PayLogger.log("checkNetwork cm == null");
			}
			for (int networkType : NETWORKS_TO_CHECK)
			{
				if (cm.getNetworkInfo(networkType) == null)
				{
					PayLogger.log("checkNetwork #id = " + networkType + " #net == null");
				}
				else
				{
					android.net.NetworkInfo.State state = cm.getNetworkInfo(networkType).getState();
					if (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)
						return true;
				}
			}
		}
		catch (Throwable t)
		{
			PayLogger.log("checkNetwork Throwable:"+t.getMessage());
		}
		return false;
	}

	public static boolean checkPassWordValid(String password)
	{
		// Both bounds are inclusive, so passwords of 6 to 20 characters pass, and null fails.
		return (password != null) && (password.length() >= MIN_PASSWORD_LENGTH) && (password.length() <= MAX_PASSWORD_LENGTH);
	}

	public static void closeSilently(InputStream in)
	{
		if (in != null)
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
	}

	public static void closeSilently(OutputStream out)
	{
		if (out != null)
			try
			{
				out.close();
			}
			catch (Exception e)
			{
			}
	}

	/**
	 * An empty or null key selects the CipherUtil path with the fixed argument 7. Any other key is
	 * passed as its platform-default bytes to AlipayOrderHelper. encrypt below makes the same
	 * choice, so a round trip works only if both sides use the same key.
	 */
	public static byte[] decrypt(byte[] data, String key)
	{
		byte[] result;
		if ((key == null) || (key.length() == 0))
		{
			result = CipherUtil.decrypt(data, 7);
		}
		else
		{
			result = AlipayOrderHelper.decrypt(data, key.getBytes());
		}
		return result;
	}

	public static byte[] encrypt(byte[] data, String key)
	{
		byte[] result;
		if ((key == null) || (key.length() == 0))
		{
			// The keyless path also takes the shared SecureRandom from getRandom.
			result = CipherUtil.encrypt(data, 7, getRandom());
		}
		else
		{
			result = AlipayOrderHelper.encrypt(data, key.getBytes());
		}
		return result;
	}

	public static String getAppId(Context appContext)
	{
		String appId = getMetaDataString(appContext, "com.belsanex.appid");
		if (appId == null)
		{
			// Unlike getChannelName and getCustomer, an empty meta-data string is returned as is;
			// only null falls back.
			appId = "BELSANEX";
		}
		return appId;
	}

	public static Context getApplicationContext()
	{
		Context localApplicationContext = null;
		if (context != null)
		{
			localApplicationContext = context;
		}
		return localApplicationContext;
	}

	public static String getChannelId()
	{
		String str = getMetaDataString(context, "com.belsanex.channelid");
		if (str == null)
		{
			str = "BELSANEX";
		}
		return str;
	}

	public static String getChannelName(){
		
		String channelName = getMetaDataString(context, "com.belsanex.channel");
		if (channelName == null || channelName.isEmpty())
		{
			channelName = "BELSANEX";
		}
		return channelName;
	}
	
	/**
	 * Returns the active network's extra info. It returns an empty string when no context or no
	 * active network is available or when a call throws, and it can return null if getExtraInfo
	 * does.
	 */
	public static String getCurrentAPN()
	{

		String curApn = "";

		try
		{
			if (getApplicationContext() == null)
				return curApn;
			NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (networkInfo == null)
				return curApn;
			curApn = networkInfo.getExtraInfo();
		}
		catch (Throwable e)
		{
			;
		}

		return curApn;
	}

	public static String getCustomer(Context appContext)
	{
		String str = getMetaDataString(appContext, "com.belsanex.customer");
		if ((str == null) || (str.isEmpty()))
		{
			str = "BELSANEX";
		}
		return str;
	}

	public static boolean getLoginFlag()
	{
		return mLoginFlag;
	}

	/**
	 * Lazily builds a Handler on the main looper of the stored context. If the context is null the
	 * exception is caught and the field stays null, so a later call after init tries again.
	 */
	public static Handler getMainHandler()
	{
		if (mainHandler == null)
			try
			{
				mainHandler = new Handler(getApplicationContext().getMainLooper());
			}
			catch (Throwable t)
			{
				mainHandler = null;
			}
		return mainHandler;
	}

	/**
	 * Returns 0 both when the key is absent and when meta-data or the package lookup fails.
	 * Callers such as getMiddleAppid therefore treat 0 as "not set".
	 */
	public static int getMetaDataInt(Context appContext, String name)
	{
		int i = 0;
		try
		{
			i = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(name);
		}
		catch (Throwable t)
		{
		}
		return i;
	}

	public static String getMetaDataString(Context appContext, String name)
	{
		String str = null;
		try
		{
			// A missing meta-data bundle throws NullPointerException here, which the catch turns
			// into a null result.
			str = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
			return str;
		}
		catch (Throwable t)
		{
		}
		return str;
	}

	public static String getMiddleAppKey()
	{
		String str = getMetaDataString(context, "com.sfchannel.appkey");
		if (str == null)
		{
			str = appKey;
		}
		return str;
	}

	/**
	 * Prefers the manifest value and uses the public appId field only when the manifest gives 0.
	 * getMiddleChannelId below follows the same rule with channelId.
	 */
	public static int getMiddleAppid()
	{
		int i = getMetaDataInt(context, "com.sfchannel.appid");
		if (i == 0)
		{
			i = appId;
		}
		return i;
	}

	public static int getMiddleChannelId()
	{
		int i = getMetaDataInt(context, "com.belsanex.chnl.middle.id");
		if (i == 0)
		{
			i = channelId;
		}
		return i;
	}

	/**
	 * Builds a client that registers plain HTTP on port 80 and HTTPS on port 443 through
	 * SSLSocketFactoryEx with browser-compatible hostname checks, using HTTP/1.1 and UTF-8 content
	 * charset. If any step throws, it falls back to a default DefaultHttpClient.
	 */
	private static HttpClient getNewHttpClient()
	{
		DefaultHttpClient client = null;
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null stream and password gives an empty keystore, which the factory
			// constructor requires.
			trustStore.load(null, null);
			SSLSocketFactoryEx socketFactory = new SSLSocketFactoryEx(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", socketFactory, 443));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
			return client;
		}
		catch (Exception e)
		{
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Creates one SecureRandom on first use and shares it among all callers.
	 */
	public static Random getRandom()
	{
		if (random == null)
			random = new SecureRandom();
		return random;
	}

	public static boolean getShowBuoyFlag()
	{
		return mShowBuoy;
	}

	/**
	 * Hashes the first signing certificate's bytes, read as a platform-default String, with
	 * AlipayOrderHelper.md5. Returns an empty string if the context is null or the lookup fails.
	 */
	public static String getSingInfo()
	{
		String str = "";

		try
		{
			String sign = new String(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
			Log.v("sig", sign);
			String md5 = AlipayOrderHelper.md5(sign);
			Log.v("sig", md5);
			str = md5;
		}
		catch (Exception e)
		{
		}
		return str;
	}

	public static int getSkinIndex()
	{
		return mSkinIndex;
	}

	public static boolean getSwitchAccountFlag()
	{
		return mSwitchAccount;
	}

	public static long getUserId()
	{
		return 0;
	}

	public static int getYJPayType()
	{
		return yjPayType;
	}

	/**
	 * Returns the response body only for status 200. An empty URL, another status or an exception
	 * yields null after logging. The client's connection manager is always shut down, since every
	 * call gets its own client.
	 */
	public static byte[] httpGet(String url)
	{
		byte[] responseBody = null;

		if (url == null || url.length() == 0)
		{
			PayLogger.log("httpGet, url is null");
		}
		else
		{
			HttpClient client = getNewHttpClient();
			HttpGet getMethod = new HttpGet(url);
			try
			{
				HttpResponse response = client.execute(getMethod);

				// Read the response body
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK)
				{
					PayLogger.log("httpGet fail, status code = " + statusCode);
				}
				else
				{
					responseBody = EntityUtils.toByteArray(response.getEntity());
				}
			}
			catch (Exception e)
			{
				PayLogger.log("httpGet exception, e = " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return responseBody;
	}

	/**
	 * Sends reqString as a JSON body with JSON Accept and Content-type headers. The result and
	 * cleanup rules match httpGet: body only on 200, otherwise null.
	 */
	public static byte[] httpPost(String url, String reqString)
	{
		byte[] responseBody = null;

		if (url == null || url.length() == 0)
		{
			PayLogger.log("httpPost, url is null");
		}
		else
		{
			HttpClient client = getNewHttpClient();
			HttpPost postMethod = new HttpPost(url);
			try
			{
				postMethod.setEntity(new StringEntity(reqString));
				postMethod.setHeader("Accept", "application/json");
				postMethod.setHeader("Content-type", "application/json");
				HttpResponse response = client.execute(postMethod);

				// Read the response body
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK)
				{
					PayLogger.log("httpGet fail, status code = " + statusCode);
				}
				else
				{
					responseBody = EntityUtils.toByteArray(response.getEntity());
				}
			}
			catch (Exception e)
			{
				PayLogger.log("httpPost exception, e = " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		return responseBody;
	}

	/**
	 * SNAppid is accepted but not stored. Null URLs leave the current REQUEST_SERVER_URL and
	 * WEB_PAY_URL untouched, so init can be called again to change just one of them.
	 */
	public static void init(Context con, String SNAppid, String serverUrl, String payUrl)
	{
		context = con;
		if (serverUrl != null)
		{
			REQUEST_SERVER_URL = serverUrl.getBytes();
		}

		if (payUrl != null)
		{
			WEB_PAY_URL = payUrl.getBytes();
		}
	}

	public static boolean isEmail(String email)
	{
		Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		return pattern.matcher(email).matches();
	}

	public static void setLoginFlag(boolean loginFlag)
	{
		mLoginFlag = loginFlag;
	}

	public static void setRequstServerUrl(String serverUrl)
	{
		if (serverUrl != null)
		{
			REQUEST_SERVER_URL = serverUrl.getBytes();
		}
	}

	public static void setShowBuoyFlag(boolean showBuoy)
	{
		mShowBuoy = showBuoy;
	}

	public static void setSkinIndex(int skinIndex)
	{
		mSkinIndex = skinIndex;
	}

	public static void setSwitchAccountFlag(boolean switchAccount)
	{
		mSwitchAccount = switchAccount;
	}

	public static void setYJPayType(int payType)
	{
		yjPayType = payType;
	}

}
