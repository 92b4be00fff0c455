/*
 * Shows and removes the lock view as a full-screen overlay window. addLockView replaces any view
 * already present, show and hide only toggle visibility and pause the view, and removeLockView
 * detaches it and destroys it. The view is handed this manager when it is added.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.peltatec.lockscreenbase.view.LockViewBase;

/**
 * Holds at most one lock view, in a full-screen overlay window of its own.
 */
public class LockWindowManager {

	private WindowManager windowManager;

	/**
	 * This is null while no lock view is attached.
	 */
	private LockViewBase lockView;

	public LockWindowManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Replaces any lock view already shown, then shows the new one above all apps.
	 */
	@SuppressWarnings("deprecation")
	public void addLockView(Context context, LockViewBase view) {
		// Removing the old view first keeps at most one view in the window manager.
		removeLockView();

		// From Android O, apps may only use TYPE_APPLICATION_OVERLAY for such windows, and the
		// older system type serves before that; both need the overlay permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, type,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);

		lockView = view;
		lockView.setLockMgr(this);
		windowManager.addView(lockView, params);
		// The view is told it is shown right after it is attached.
		showLockView();
	}

	public void showLockView() {
		if (lockView != null) {
			lockView.setVisibility(View.VISIBLE);
			lockView.onLockShown();
		}
	}

	/**
	 * Hidden while the screen is off; its animation stops until it is shown again.
	 */
	public void hideLockView() {
		if (lockView != null) {
			lockView.setVisibility(View.GONE);
			lockView.onPause();
		}
	}

	/**
	 * Takes the lock view out of its window and releases it as PreviewActivity does when it
	 * ends: onPause, then onDestroy, which unregisters its receivers.
	 */
	public void removeLockView() {
		if (lockView != null) {
			// The window is removed before the view is paused and destroyed.
			windowManager.removeView(lockView);
			lockView.onPause();
			lockView.onDestroy();
			// Clearing the field makes a second call do nothing.
			lockView = null;
		}
	}
}
