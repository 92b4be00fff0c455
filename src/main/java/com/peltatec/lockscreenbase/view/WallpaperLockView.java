/*
 * Stacks the password page, the pattern page and the clock page in one content layout over an
 * animated wallpaper, with the clock on top and the code pages hidden. A swipe down on the clock
 * page, or a camera-button drag past nine-tenths of the height, calls onSwipeUnlock. That hides
 * the clock and either unlocks at once or fades in the page for the configured code. Clock drag
 * progress is forwarded to onScrollProgress, and onResetLock restores the clock so the next
 * showing starts over.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltatec.common.Callbacks;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.WallpaperImageView;

/**
 * One should compound this item.
 * 1. Slide to unlock page;
 * 2. Unlock with pass page.
 */
public class WallpaperLockView extends LockViewBase {
	private WallpaperImageView wallpaperView;
	private RelativeLayout contentLayout;
	private ClockPageView clockPage;
	private PasswordPageView passwordPage;
	private PatternPageView patternPage;
	/**
	 * Last camera-drag offset, negated for the slide-back on release.
	 */
	private int savedOffset = 0;
	/**
	 * Set once a drag passes the 90% mark. Later offsets are ignored until onResetLock.
	 */
	private boolean thresholdReached = false;
	private boolean cameraRequested = false;
	private boolean playSound = true;
	private boolean vibrateOnUnlock = true;
	
	public WallpaperLockView(Context context) {
		super(context);
		initViews(null);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_iseven_lock_view, this);
		wallpaperView = findViewById(R.id.wallpaper_preview);
		contentLayout = findViewById(R.id.lock_layout);
		passwordPage = new PasswordPageView(getContext(), this);
		patternPage = new PatternPageView(getContext(), this);
		clockPage = new ClockPageView(getContext(), this);
		passwordPage.setVisibility(View.GONE);
		patternPage.setVisibility(View.GONE);
		contentLayout.addView(passwordPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout.addView(patternPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added last, so it sits above the hidden code pages in the layout.
		contentLayout.addView(clockPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// ClockPageView calls this listener without a null check, so it has to be set here before
		// any drag.
		clockPage.setScrollListener(new Callbacks.Callback<Float, Void>() {
			@Override
			public Void call(Float progress) {
				onScrollProgress(progress);
				return null;
			}
		});
	}
	
	@Override
	public void onLockShown() {
		wallpaperView.startAnimating();
	}
	
	@Override
	public void onScrollOffset(int scroll) {
		if (!thresholdReached) {
			savedOffset = scroll;
			super.onScrollOffset(scroll);
			// The content layout follows the camera-button drag.
			contentLayout.scrollTo(0, scroll);
			// Dragged past 90% of the height: leave the clock page
			if (scroll > getMeasuredHeight()*9/10) {
				// For an 800-pixel view the mark is 720, so a report of 721 lands here.
				thresholdReached = true;
				cameraRequested = true;
				onSwipeUnlock();
				// With a code set, the code page is now visible, so the layout snaps back and a 50
				// ms vibration marks the switch.
				if (!TextUtils.isEmpty(passwordCode) || !TextUtils.isEmpty(patternCode)) {
					contentLayout.scrollTo(0, 0);
					LockScreenUtils.vibrate(getContext(), 50);
				}
			}
		}
	}

	@Override
	public void setPatternStyle(int normalRes, int selectedRes, int color, int strokeWidth) {
		patternPage.setPatternStyle(normalRes, selectedRes, color, strokeWidth);
	}

	@Override
	public void applyTheme(LiveTheme theme, int fontColor, int highlightColor, String unlockTips, String pass, String pattern, int format, boolean sound, boolean vibrate) {
		passwordCode = pass;
		patternCode = pattern;
		playSound = sound;
		vibrateOnUnlock = vibrate;
		clockPage.applyTheme(fontColor, highlightColor, unlockTips, format);
		patternPage.setPattern(pattern, vibrate);
		passwordPage.setPassword(pass, vibrate);
		wallpaperView.setLiveTheme(theme);
	}

	@Override
	public void onPause() {
		wallpaperView.stopAnimating();
	}
	
	@Override
	public void onDestroy() {
		clockPage.unregister();
		wallpaperView.stopAndClear();
	}

	@Override
	public void onUnlockSuccess() {
		// Removes the view through the lock manager when one is set. The activity is finished only
		// when there is no manager.
		if (lockMgr != null) {
			lockMgr.removeLockView();
		} else if (activityInstance != null) {
			activityInstance.finish();
		}

		if (playSound)
			LockScreenUtils.playUnlockSound(getContext());
		if (vibrateOnUnlock)
			LockScreenUtils.vibrate(getContext(), 30);
		
		// The camera opens only for the camera-button drag, which sets cameraRequested. A swipe on
		// the clock page leaves it false.
		if (cameraRequested)
			LockScreenUtils.openCamera(getContext());
	}

	@Override
	public void onShake() {
		wallpaperView.start();
	}
	
	@Override
	public void onResetLock() {
		contentLayout.scrollTo(0, 0);
		passwordPage.setVisibility(View.GONE);
		patternPage.setVisibility(View.GONE);
		// ClockPageView.setVisibility(VISIBLE) also resets its scroll and alpha and reattaches its
		// swipe listener.
		clockPage.setVisibility(View.VISIBLE);
		cameraRequested = false;
		thresholdReached = false;
		contentLayout.scrollTo(0, 0);
	}

	@Override
	public boolean onSwipeUnlock() {
		// Hidden before the code check, so both outcomes leave the clock page out of view.
		clockPage.setVisibility(View.GONE);
		if (TextUtils.isEmpty(passwordCode) && TextUtils.isEmpty(patternCode)) {
			onUnlockSuccess();
		} else {
			// Password wins over pattern when both are set, and the chosen page fades in over 500
			// ms. Returning true tells the caller a code page took over.
			if (!TextUtils.isEmpty(passwordCode)) {
				passwordPage.setVisibility(View.VISIBLE);
				LockScreenUtils.fadeIn(passwordPage, 500);
			} else if (!TextUtils.isEmpty(patternCode)) {
				patternPage.setVisibility(View.VISIBLE);
				LockScreenUtils.fadeIn(patternPage, 500);

			}
			return true;
		}
		return false;
	}

	@Override
	public void onScrollReleased() {
		super.onScrollReleased();
		contentLayout.scrollTo(0, 0);
		// A 300-pixel drag gives -300 for animateSlideBack, whose callback clears savedOffset.
		int distance = -savedOffset;
		// Skipped after the 90% mark, since that path already unlocked or showed a code page.
		if (!cameraRequested) {
			animateSlideBack(contentLayout, distance, new Callbacks.Action<Void>() {
				@Override
				public Void invoke() {
					savedOffset = 0;
					return null;
				}
			});
		}

	}
	
	public void setFontType(String type) {
		clockPage.setFontType(type);
	}
}
