/*
 * Assembles a two-page lock screen over a live wallpaper preview, using a ViewPager. Page 1 is the
 * clock page; page 0 is the password page, the pattern page or a blank view, depending on which
 * code is set. Vertical drags on the clock page's camera button arrive as onScrollOffset and
 * onScrollReleased. These scroll the whole layout, and a drag past nine tenths of the height
 * completes a swipe. With no code set, a page change or a completed swipe unlocks. Otherwise the
 * swipe opens page 0, whose page view calls back onUnlockSuccess or onResetLock.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.WallpaperImageView;
import com.peltatec.common.Callbacks;

import java.util.Queue;

public class IsEvenLockView extends LockViewBase implements PatternView.PointPathListener {

	private ViewPager pager;
	private WallpaperImageView wallpaperPreview;
	private RelativeLayout scrollLayout;

	private PasswordPageView passwordPage;
	private PatternPageView patternPage;
	private ClockSlideView clockPage;

	private boolean playSound = true;
	private boolean feedbackEnabled = true;

	public IsEvenLockView(Context context) {
		super(context);
		initViews(null);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_iseven_lock_view, this);

		// initializes views

		pager = findViewById(R.id.lock_viewpager);
		scrollLayout = findViewById(R.id.lock_layout);

		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The wallpaper preview sees every touch on the pager. Returning false leaves the
				// event to the pager, so paging still works.
				wallpaperPreview.onTouchEvent(event);
				return false;
			}
		});

		wallpaperPreview = findViewById(R.id.wallpaper_preview);

		pager.setAdapter(new LockPagerAdapter());

		// initializes pages

		passwordPage = new PasswordPageView(getContext(), this);
		patternPage = new PatternPageView(getContext(), this);
		clockPage = new ClockSlideView(getContext(), this);

		// The listener is attached only after this call, so this first selection never reaches
		// onPageSelected and never unlocks.
		pager.setCurrentItem(1);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (TextUtils.isEmpty(passwordCode)
						&& TextUtils.isEmpty(patternCode) && offset != 0.0f) {
					// Nonzero progress is raised to at least 0.3, so the scroll listener gets
					// values from 0.3 up. For example, 0.1 is reported as 0.3.
					if (offset < 0.3f)
						offset = 0.3f;

					onScrollProgress(offset);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// With no code set, settling on either page counts as an unlock.
				if (TextUtils.isEmpty(passwordCode)
						&& TextUtils.isEmpty(patternCode)) {
					onUnlockSuccess();
				}
			}
		});
	}

	@Override
	public void onLockShown() {
		wallpaperPreview.start();
	}
	
	@Override
	public void onScrollOffset(int offset) {
		// After a completed swipe, further drag offsets are ignored until onResetLock clears the
		// flag.
		if (swipeCompleted)
			return;
		
		scrollOffset = offset;
		
		super.onScrollOffset(offset);
		
		scrollLayout.scrollTo(0, offset);
		
		// Example: with a measured height of 1920, the swipe completes once the offset passes
		// 1728.
		if (offset > getMeasuredHeight() * 9 / 10) {
			swipeCompleted = true;
			// cameraRequested makes onUnlockSuccess open the camera, and it stops onScrollReleased
			// from animating the layout back.
			cameraRequested = true;
			
			onSwipeUnlock();
			
			// With a code set, onSwipeUnlock has just moved to page 0. The layout snaps back, and
			// a 50 ms vibration marks the switch.
			if (!TextUtils.isEmpty(passwordCode) || !TextUtils.isEmpty(patternCode)) {
				scrollLayout.scrollTo(0, 0);
				
				LockScreenUtils.vibrate(getContext(), 50);
			}
		}
	}
	
	@Override
	public void setPatternStyle(int normalRes, int selectedRes, int color, int strokeWidth) {
		patternPage.setPatternStyle(normalRes, selectedRes, color, strokeWidth);
	}

	public void setPatternImages(Bitmap normal, Bitmap selected, int color,
			int strokeWidth) {
		patternPage.setPatternImages(normal, selected, color, strokeWidth);
	}

	public void setPasswordDrawables(Drawable normal, Drawable selected) {
		passwordPage.setPointDrawables(normal, selected);
	}

	@Override
	public void applyTheme(LiveTheme theme, int timeColor, int hintColor,
			String unlockTips, String password, String pattern, int timeFormat,
			boolean unlockSound, boolean vibrate) {
		passwordCode = password;
		patternCode = pattern;

		playSound = unlockSound;
		feedbackEnabled = vibrate;

		clockPage.applyTheme(timeColor, hintColor, unlockTips, timeFormat);

		patternPage.setPattern(pattern, vibrate);

		passwordPage.setPassword(password, vibrate);

		wallpaperPreview.setLiveTheme(theme);
	}

	@Override
	public boolean onPathFinished(Queue<Integer> pointPath) {
		return false;
	}

	@Override
	public void onPause() {
		wallpaperPreview.stopAnimating();
	}

	@Override
	public void onDestroy() {
		clockPage.unregister();

		wallpaperPreview.stopAndClear();
	}

	@Override
	public void onUnlockSuccess() {
		// The window manager takes priority; the activity is finished only when no manager was
		// set.
		if (lockMgr != null) {
			lockMgr.removeLockView();
		} else if (activityInstance != null) {
			activityInstance.finish();
		}

		if (playSound) {
			LockScreenUtils.playUnlockSound(getContext());
		}

		if (feedbackEnabled) {
			LockScreenUtils.vibrate(getContext(), 30);
		}
		
		// Set by a completed camera-button swipe and cleared only in onResetLock.
		if (cameraRequested) {
			LockScreenUtils.openCamera(getContext());
		}
	}

	@Override
	public void onShake() {
		wallpaperPreview.start();
	}

	@Override
	public void onResetLock() {
		// Returns to the clock page and clears the swipe flags, so the next drag is handled again.
		setPage(1);
		
		cameraRequested = false;
		swipeCompleted = false;
		
		scrollLayout.scrollTo(0, 0);
	}

	@Override
	public boolean onSwipeUnlock() {
		if (TextUtils.isEmpty(passwordCode) && TextUtils.isEmpty(patternCode)) {
			onUnlockSuccess();
			return false;
		} else {
			// Both branches go to page 0, where the adapter has placed the page that matches the
			// set code.
			if (!TextUtils.isEmpty(passwordCode)) {
				setPage(0);
				return true;
			} else if (!TextUtils.isEmpty(patternCode)) {
				setPage(0);
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void onScrollReleased() {
		super.onScrollReleased();
		
		// The layout returns to place at once, and the animation then starts from the old offset.
		// This makes it look as if the layout slides down from where the drag stopped.
		scrollLayout.scrollTo(0, 0);
		
		// The value is negative because scrollTo moved the content up by scrollOffset. A 400 px
		// drag animates from -400 back to 0.
		final int distance = -scrollOffset;
		
		if (!cameraRequested) {
			animateSlideBack(scrollLayout, distance, new Callbacks.Action<Void>() {

				@Override
				public Void invoke() {
					scrollOffset = 0;
					return null;
				}
			});
		}
	}

	public void setPage(int page) {
		this.pager.setCurrentItem(page);
	}

	public void setFontType(String fontName) {
		clockPage.setFontType(fontName);
	}

	class LockPagerAdapter extends PagerAdapter {

		public LockPagerAdapter() {
		}

		@Override
		public int getCount() { 
			// Position 0 is the code page or the blank page; position 1 is the clock page.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = null;

			if (position == 0) { //0 is lock screen
				if (!TextUtils.isEmpty(passwordCode)) {
					pageView = passwordPage;
				} else if (!TextUtils.isEmpty(patternCode)) {
					pageView = patternPage;
				} else {

					// With no code set, page 0 is an empty view, and swiping to it unlocks through
					// onPageSelected.
					pageView = new View(getContext());

				}
			} else { //1 is main screen
				pageView = clockPage;
			}

			if (container != null)
				container.addView(pageView);

			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create pages whenever the data set is
			// reported as changed. This lets page 0 be chosen again from the current codes.
			return POSITION_NONE;
		}
	}

	public void setKeyboardNumDrawableArr(Drawable[] drawableArr) {
		passwordPage.setKeyboardNumDrawableArr(drawableArr);
	}

}
