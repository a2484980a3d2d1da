/*
 * Owns one overlay window that holds an image. create builds the view and its layout, show adds it
 * to the window manager once, and dismiss removes it. The added flag makes both idempotent, since
 * adding a view that is already added, or removing one that is absent, throws.
 */
package com.belsanex.ganga.yj.usercenter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/** The floating hotspot: a small image window at the screen's left edge. */
public final class HotspotWindowHelper {

	private final WindowManager windowManager;
	private final View view;
	private final WindowManager.LayoutParams params;
	private boolean added;

	private HotspotWindowHelper(WindowManager wm, View view, WindowManager.LayoutParams params) {
		this.windowManager = wm;
		this.view = view;
		this.params = params;
	}

	public static HotspotWindowHelper create(WindowManager wm, Context context) {
		ImageView view = new ImageView(context);
		// The drawable is looked up by the name "hotspot". If there is none, the id is 0 and the
		// view shows no image.
		view.setImageResource(context.getResources().getIdentifier("hotspot", "drawable", context.getPackageName()));
		// From API 26 on, only TYPE_APPLICATION_OVERLAY is allowed for such overlays, and either
		// type needs the overlay permission.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With no x or y set, the window sits at the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return new HotspotWindowHelper(wm, view, params);
	}

	public void show() {
		if (!added) {
			windowManager.addView(view, params);
			added = true;
		}
	}

	public void dismiss() {
		if (added) {
			windowManager.removeView(view);
			added = false;
		}
	}
}
