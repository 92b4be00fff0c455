/*
 * Hosts the lock screen as a two-page ViewPager over an animated wallpaper. Page 1, shown first,
 * is the slide clock. Page 0 is the password page, the pattern page, or an empty view when neither
 * code is set. With no code, swiping to page 0 or dragging the clock's camera button past
 * nine-tenths of the height unlocks; with a code, both routes bring page 0 forward. The camera
 * drag moves the whole lock layout and marks the camera to open once unlocking succeeds.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltatec.common.Callbacks;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.WallpaperImageView;

import java.util.Queue;

/**
 * One should compound this item.
 * 1. Slide to unlock page;
 * 2. Unlock with pass page.
 */
public class PagerLockView extends LockViewBase implements PatternView.PointPathListener {
	private WallpaperImageView wallpaperView;
	private ViewPager viewPager;
	private RelativeLayout lockLayout;
	private SlideClockView clockPage;
	private PatternPageView patternPage;
	private PasswordPageView passwordPage;
	/**
	 * Last offset from onScrollOffset, negated as the slide-back distance on release.
	 */
	private int savedOffset = 0;
	/**
	 * Set once a drag passes the 90% mark. It blocks later offsets until onResetLock clears it.
	 */
	private boolean thresholdReached = false;
	private boolean cameraRequested = false;
	private boolean playSound = true;
	private boolean vibrateOnUnlock = true;
	
	public PagerLockView(Context context) {
		super(context);
		initViews(null);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_iseven_lock_view, this);
		viewPager = findViewById(R.id.lock_viewpager);
		lockLayout = findViewById(R.id.lock_layout);
		// Each pager touch is forwarded to the wallpaper, and returning false lets the pager still
		// handle the swipe. wallpaperView is assigned below, before any touch can arrive.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wallpaperView.onTouchEvent(event);
				return false;
			}
		});
		wallpaperView = findViewById(R.id.wallpaper_preview);
		viewPager.setAdapter(new LockPagerAdapter());
		passwordPage = new PasswordPageView(getContext(), this);
		patternPage = new PatternPageView(getContext(), this);
		clockPage = new SlideClockView(getContext(), this);
		// Starts on the clock page, so a swipe toward page 0 is the unlock gesture.
		viewPager.setCurrentItem(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only for a lock with no code. Swiping from page 1 toward 0 moves the offset from
				// 1 toward 0. It is floored at 0.3, so 0.1 reports 0.3 and 0.8 reports 0.8.
				if (TextUtils.isEmpty(passwordCode) && TextUtils.isEmpty(patternCode) && positionOffset != 0.0) {
					float progress = positionOffset < 0.3f ? 0.3f : positionOffset;
					onScrollProgress(progress);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// With no code set, any page change counts as a swipe unlock.
				if (TextUtils.isEmpty(passwordCode) && TextUtils.isEmpty(patternCode)) {
					onUnlockSuccess();
				}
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
			// The whole lock layout follows the camera-button drag.
			lockLayout.scrollTo(0, scroll);
			// Dragged past 90% of the height: leave the clock page
			if (scroll > getMeasuredHeight()*9/10) {
				// For an 800-pixel view the mark is 720, so a report of 721 lands here.
				thresholdReached = true;
				cameraRequested = true;
				onSwipeUnlock();
				// With a code set, onSwipeUnlock has moved to page 0, so the layout snaps back and
				// a 50 ms vibration marks the switch.
				if (!TextUtils.isEmpty(passwordCode) || !TextUtils.isEmpty(patternCode)) {
					lockLayout.scrollTo(0, 0);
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
	public boolean onPathFinished(Queue<Integer> pointPath) {
		return false;
	}
	
	@Override
	public void onPause() {
		wallpaperView.stopAnimating();
	}
	
	public void setCurrentPage(int index) {
		viewPager.setCurrentItem(index);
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
		
		// cameraRequested is set only by the camera-button drag past the 90% mark, and onResetLock
		// clears it.
		if (cameraRequested)
			LockScreenUtils.openCamera(getContext());
	}

	@Override
	public void onShake() {
		wallpaperView.start();
	}
	
	@Override
	public void onResetLock() {
		// Returns to the clock page and clears the drag flags so the next showing starts fresh.
		setCurrentPage(1);
		cameraRequested = false;
		thresholdReached = false;
		lockLayout.scrollTo(0, 0);
	}

	@Override
	public boolean onSwipeUnlock() {
		// Returns false after unlocking directly and true when page 0 must take the code. Both
		// code branches go to page 0 because the adapter decides which page sits there.
		if (TextUtils.isEmpty(passwordCode) && TextUtils.isEmpty(patternCode)) {
			onUnlockSuccess();
		} else {
			if (!TextUtils.isEmpty(passwordCode)) {
				setCurrentPage(0);
			} else if (!TextUtils.isEmpty(patternCode)) {
				setCurrentPage(0);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onScrollReleased() {
		// Snaps the layout home, then hands animateSlideBack the negated last offset, e.g. -300
		// after a 300-pixel drag. Its callback clears savedOffset.
		super.onScrollReleased();
		lockLayout.scrollTo(0, 0);
		int distance = -savedOffset;
		// Skipped once the drag passed the 90% mark, since that path has already unlocked or
		// switched to page 0.
		if (!cameraRequested) {
			animateSlideBack(lockLayout, distance, new Callbacks.Action<Void>() {
				@Override
				public Void invoke() {
					savedOffset = 0;
					return null;
				}
			});
		}
	}
	
	class LockPagerAdapter extends PagerAdapter {

		public LockPagerAdapter() {
		}

		@Override
		public int getItemPosition(Object object) {
			// Recreate pages whenever the data set changes
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public int getCount() {
			// Page 0 holds the unlock input and page 1 the clock.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			// Password wins over pattern when both are set. A blank View fills page 0 when neither
			// is, so a swipe onto it only triggers the unlock.
			if (position == 0) {
				if (!TextUtils.isEmpty(passwordCode)) {
					v = passwordPage;
				} else if (!TextUtils.isEmpty(patternCode)) {
					v = patternPage;
				} else {
					v = new View(getContext());
				}
			} else {
				v = clockPage;
			}
			if (container != null) {
				container.addView(v);
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	public void setKeyboardNumDrawableArr(Drawable[] drawables) {
		passwordPage.setKeyboardNumDrawableArr(drawables);
	}
}
