/*
 * Bound service behind the user center's floating button. onBind lazily creates one
 * UserCenterBinder, onCreate builds the floating-window helper from the window manager, and
 * onDestroy releases the binder. UserCenterHandler receives this service, and isSelf lets callers
 * tell whether one of the app's own screens other than the user-center activities is in front,
 * using the class names in USER_CENTER_ACTIVITY.
 */
package com.belsanex.ganga.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.belsanex.ganga.yj.usercenter.UserCenterHandler;
import com.belsanex.ganga.yj.usercenter.UserCenterBinder;
import com.belsanex.ganga.yj.usercenter.HotspotWindowHelper;

import java.util.List;

public class SFService extends Service{

	private static final String TAG = "SFService";
	
	public static final int TASK_CODE_SHOW_FLOATING_MENU = 101110001; //显示侧边栏
	public static final int TASK_CODE_DISMISS_FLOATING_MENU = 101110002; //隐藏侧边栏
	
	public static final int HANDLE_CHECK_ACTIVITY = 0;
	
	/**
	 * Class names of the user-center activities, kept as character arrays; isSelf turns each into
	 * a String and compares it with the top activity's class name.
	 */
	public static final byte[][] USER_CENTER_ACTIVITY =new byte[][]{
		
		{'c','o', 'm','.','s','n','o','w','f','i','s','h','.','g','a','n','g','a','.','u','s','e','r','c','e','n','t','e','r','.','a','c','t','i','v','i','t','y','.','U','s','e','r','C','e','n','t','e','r','A','c','t','i','v','i','t','y'},
		
		{'c','o', 'm','.','s','n','o','w','f','i','s','h','.','g','a','n','g','a','.','u','s','e','r','c','e','n','t','e','r','.','a','c','t','i','v','i','t','y','.','U','s','e','r','D','e','t','a','i','l','s','A','c','t','i','v','i','t','y'},
		
		{'c','o', 'm','.','s','n','o','w','f','i','s','h','.','g','a','n','g','a','.','u','s','e','r','c','e','n','t','e','r','.','a','c','t','i','v','i','t','y','.','A','c','c','o','u','n','t','B','i','n','d','i','n','g','A','c','t','i','v','i','t','y'},
		
		{'c','o', 'm','.','s','n','o','w','f','i','s','h','.','g','a','n','g','a','.','u','s','e','r','c','e','n','t','e','r','.','a','c','t','i','v','i','t','y','.','C','h','a','n','g','e','P','a','s','s','w','o','r','d','A','c','t','i','v','i','t','y'},
		
		{'c','o','m','.','s','n','o','w','f','i','s','h','.','g','a','n','g','a','.','u','s','e','r','c','e','n','t','e','r','.','a','c','t','i','v','i','t','y','.','C','u','s','t','o','m','e','r','S','e','r','v','i','c','e','A','c','t','i','v','i','t','y'},
		
	};
	
	
	/**
	 * 服务绑定器
	 */
	private volatile UserCenterBinder mService;
	/**
	 * 悬浮按钮是否已经显示
	 */
	public boolean isShow = false;
	/**
	 * SF 悬浮按钮的实例
	 */
	public HotspotWindowHelper mHotspot;
	/**
	 * 消息接受器对象
	 */
	public Handler mHandler = new UserCenterHandler(this);
	private ActivityManager mActivityManager;
	
	public SFService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Double-checked locking: the volatile field and the second null test inside the lock make
		// concurrent binds share one binder.
		if (mService == null) {
			synchronized(this) {
				if (mService == null) {
					mService = new UserCenterBinder(this);
				}
			}
		}
		return mService;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		mHotspot = HotspotWindowHelper.create((WindowManager)getSystemService(Context.WINDOW_SERVICE), getBaseContext());
	}

	@Override
	public void onDestroy() {
		// If release throws, the error is printed and mService stays set.
		if (mService != null) {
			try {
				mService.release();
				mService = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		super.onDestroy();
	}

	/**
	 * 检测栈顶Activity是否属于本应用且不是用户中心界面
	 * @return true 栈顶Activity属于本应用且不是用户中心界面
	 * 		   false 其他情况
	 */
	public boolean isSelf() {
		boolean result = false;
		
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// Only the top task is requested, and index 0 is read without a check, so the list must be
		// non-empty; since Android 5.0 this call returns only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		result = getBaseContext().getPackageName().equals(tasks.get(0).topActivity.getPackageName());
		
		// Checked only when the top activity is in this package; a match on any listed name turns
		// the result to false.
		if (result) {
			for (int i = 0; i < USER_CENTER_ACTIVITY.length; i++) {
				if (tasks.get(0).topActivity.getClassName().equals(new String(USER_CENTER_ACTIVITY[i]))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
}
