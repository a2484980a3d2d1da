/*
 * Turns lifecycle calls into stored events on the message thread. post either forwards an event to
 * the running thread or queues it. A START also starts the thread, whose run replays the queue in
 * order and then switches to forwarding. onMessage works out each event's span from the remembered
 * times, saves the record and asks ChunkBuilder to flush.
 */
package com.belsanex.ganga.yj.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belsanex.ganga.base.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the app's life (start, login, user update, pause, resume, logout, exit) into app events.
 * Each event is stored on the {@link MessageThread} and then sent ({@link ChunkBuilder#flush()}).
 * Events given before the thread runs wait for it. User info is JSON text with any of
 * {@code userId}, {@code userRoleId}, {@code userLevel}.
 */
public final class StatisticsAgent implements Callback, Runnable {

	static final int START = 1, LOGIN = 2, UPDATE_USER = 3, PAUSE = 4, RESUME = 5, LOGOUT = 6, EXIT = 7;

	private static final StatisticsAgent instance = new StatisticsAgent();

	private Context context;
	private boolean running;
	/**
	 * Events given before the thread runs, kept as {type, info} pairs in arrival order.
	 */
	private final ArrayList<Object[]> pending = new ArrayList<Object[]>();
	private String appId, channelId, userId, userRoleId;
	private int appVersion, userLevel;
	/** When the app started, was last resumed, last paused, and when the user logged in. */
	private long startTime, resumeTime, pauseTime, loginTime;

	public static StatisticsAgent getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance.context = context.getApplicationContext();
		instance.post(START, null);
	}

	public void login(Object info) {
		post(LOGIN, info);
	}

	public void updateUser(Object info) {
		post(UPDATE_USER, info);
	}

	public void onPause() {
		post(PAUSE, null);
	}

	public void onResume() {
		post(RESUME, null);
	}

	public void logout() {
		post(LOGOUT, null);
	}

	public void exit() {
		post(EXIT, null);
	}

	/**
	 * Shares its lock with run, so an event posted during the replay waits and then sees running
	 * as true. No event slips between the queue and the thread.
	 */
	private synchronized void post(int type, Object info) {
		if (running) {
			MessageThread.getInstance().sendDelayed(this, type, info, 0L);
			return;
		}
		pending.add(new Object[] { type, info });
		if (type == START) {
			MessageThread.getInstance().startThread(this);
		}
	}

	/** The thread's start task: the events given so far. */
	@Override
	public synchronized void run() {
		// Events queued before START are replayed before START's setup, while EventStorage is
		// still unopened, so save drops them.
		for (Object[] p : pending) {
			onMessage((Integer) p[0], p[1]);
		}
		pending.clear();
		running = true;
	}

	@Override
	public void onMessage(int type, Object info) {
		long now = System.currentTimeMillis();
		// Defaults to now, so START, LOGIN and UPDATE_USER events span zero time.
		long since = now;
		switch (type) {
		case START:
			setUp();
			startTime = resumeTime = pauseTime = loginTime = now;
			userId = userRoleId = "";
			userLevel = 0;
			break;
		case LOGIN:
			readUser(info);
			loginTime = now;
			break;
		case UPDATE_USER:
			readUser(info);
			break;
		case PAUSE:
			// Example: resumed at 10000 and paused at 70000 gives a PAUSE event spanning
			// 10000..70000, stored as duration 60000.
			since = resumeTime;
			pauseTime = now;
			break;
		case RESUME:
			since = pauseTime;
			resumeTime = now;
			break;
		case LOGOUT:
			since = loginTime;
			break;
		case EXIT:
			since = startTime;
			break;
		default:
			// Unknown types make no record and trigger no flush.
			return;
		}
		EventRecord r = new EventRecord();
		r.eventType = type;
		r.deviceId = DeviceInfo.getDeviceId();
		r.appId = appId;
		r.appVersion = appVersion;
		r.channelId = channelId;
		r.userId = userId;
		r.userRoleId = userRoleId;
		r.userLevel = userLevel;
		r.networkType = networkType();
		r.timestamp = r.endTime = now;
		r.startTime = since;
		EventStorage.save(r);
		// The LOGOUT record still carries the user; the user is cleared only after the record is
		// saved.
		if (type == LOGOUT) {
			userId = userRoleId = "";
			userLevel = 0;
		}
		ChunkBuilder.flush();
	}

	private void setUp() {
		try {
			DeviceInfo.init(context);
		} catch (RuntimeException e) {
			// reading the phone's ids may be refused; the rest still works
			AppLog.log(e);
		}
		// Must run before any save, since save drops events while the database is unset.
		EventStorage.open(AppLog.getDirectory());
		// the SDK's app and channel ids
		appId = IUtils.getMetaDataString(context, "com.belsanex.appid");
		channelId = IUtils.getMetaDataString(context, "com.belsanex.channelid");
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.log(e);
		}
	}

	private void readUser(Object info) {
		try {
			// A null info becomes the text "null", which is not a JSON object, so the error is
			// logged and the user stays as it was. Missing keys keep their current values.
			JSONObject o = new JSONObject(String.valueOf(info));
			userId = o.optString("userId", userId);
			userRoleId = o.optString("userRoleId", userRoleId);
			userLevel = o.optInt("userLevel", userLevel);
		} catch (JSONException e) {
			AppLog.log(e);
		}
	}

	private int networkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns -1 when there is no connectivity service or no active network; otherwise returns
		// the platform's ConnectivityManager type constant.
		return info == null ? -1 : info.getType();
	}
}
