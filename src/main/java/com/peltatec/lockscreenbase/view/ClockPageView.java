/*
 * Shows a lock-screen clock page: hour and minute, weekday and month-day, and one sentence picked
 * at random when the view is built. A receiver registered in the constructor redraws the time on
 * each matching broadcast until unregister() is called. Dragging the camera button upward reports
 * the distance to the owning LockViewBase. A downward drag on the page itself moves and fades the
 * page and feeds progress to the scroll listener. Past a quarter of the height, that drag asks the
 * lock view for a swipe unlock.
 */
package com.peltatec.lockscreenbase.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.common.Callbacks;
import com.peltatec.common.DisplayUtils;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.ui.LayoutUtils;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;

import java.util.Random;

public class ClockPageView extends RelativeLayout {
	private TextView hourText, minuteText;
	private TextView monthText, weekText, wordsText;
	private View timeLayout;
	private View btnCamera;
	private LockViewBase lockView;
	private Callbacks.Callback<Float, Void> scrollListener;
	/**
	 * Format code passed to LockScreenUtils.getHourText. It starts at the 24-hour preference value
	 * and is replaced by applyTheme.
	 */
	private int timeFormat;
	
	/**
	 * Every broadcast matched by registerTimeReceiver redraws all time and date texts, whatever
	 * its action.
	 */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTime();
		}
	};

	private static final String[] sentences = {
		"I just want to be free in my world.",
		"I need your warmth to start my day.",
		"Don't\u00a0give\u00a0up.\u00a0Fight\u00a0for\u00a0what\u00a0you\u00a0love.",
		"A dream is a wish your heart makes.",
		"Distance makes the hearts grow fonder.",
		"A heart that loves is always young.",
		"Stay hungry stay foolish.",
		"Brief is life, but love is long. ",
		"My heart is with you.",
		"Love is a light that never dims.",
		"All covet, all lose.",
		"It is never too late to fall in love.",
		"A word spoken is past recalling.",
		"Better late than never.",
		"Constant dripping wears away a stone.",
		"Doing is better than saying.",
		"Do well and have well.",
		"He knows most who speaks least.",
		"It is hard to please all.",
		"It is never too old to learn.",
		"Judge not from appearances.",
		"Knowledge is power.",
		"Never say die.",
		"No cross, no crown."
	};
	
	public ClockPageView(Context context, LockViewBase view) {
		super(context);
		lockView = view;
		timeFormat = PrefUtils.getIntegerRes(R.integer.pref_value_time_format_24h);
		LayoutInflater.from(context).inflate(R.layout.layout_ileftdown_page_slide,
				this);
		// Looks up the text views, so it has to come before refreshTime and setFontType, which
		// write to them.
		bindViews();
		refreshTime();
		// Stays registered until unregister(), which WallpaperLockView calls from onDestroy.
		registerTimeReceiver();
		setOnTouchListener(touchListener);
		setFontType("font.ttf");
	}

	/**
	 * Time.month counts from 0, so it indexes the array directly. For example, month 2 and day 5
	 * give the third array entry, then two spaces, then 5.
	 */
	public static String getDateText(Context context) {
		String[] months = context.getResources().getStringArray(
				R.array.arr_month_without_space);
		Time time = new Time();
		time.setToNow();

		return months[time.month] + "  " + time.monthDay;
	}

	private void bindViews() {
		btnCamera = findViewById(R.id.btn_camera);
		timeLayout = findViewById(R.id.time_layout);
		hourText = findViewById(R.id.lock_time_hour);
		minuteText = findViewById(R.id.lock_time_min);
		weekText = findViewById(R.id.lock_week);
		monthText = findViewById(R.id.lock_month);
		wordsText = findViewById(R.id.lock_words);

		LayoutUtils.adjustLayout(getContext(), btnCamera);
		// The time layout is adjusted with an extra 10 dp, converted to pixels for the current
		// display density.
		LayoutUtils.adjustLayout(getContext(), timeLayout, DisplayUtils.dpToPx(10.0f, getResources().getDisplayMetrics()));

		Random random = new Random();
		// nextInt(length) returns 0 to 23 here, so any of the 24 sentences can be picked. The pick
		// is fixed for the life of this view.
		wordsText.setText(sentences[random.nextInt(sentences.length)]);
		
		// Uses screen-relative raw Y, so the reference point does not depend on where the button
		// sits.
		btnCamera.setOnTouchListener(new View.OnTouchListener() {
			int startY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == (MotionEvent.ACTION_DOWN)) {
					startY = (int) event.getRawY();
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Upward drags give a positive delta: pressing at 1200 and moving to 900
					// reports 300. Any downward movement is clamped to 0.
					int delta = -((int) event.getRawY() - startY);
					lockView.onScrollOffset(delta < 0 ? 0 : delta);
				} else {
					// Any other action, such as up or cancel, asks the lock view to settle the
					// drag 100 ms later.
					lockView.postDelayed(new Runnable() {
						@Override
						public void run() {
							lockView.onScrollReleased();
						}
					}, 100);
				}
				// Consuming the down event is what keeps the later move and up events coming to
				// this listener.
				return true;
			}
		});
	}

	private void refreshTime() {
		String hour = LockScreenUtils.getHourText(getContext(), timeFormat);
		String min = getTimeMin();
		String month = getDateText(getContext());
		String week = LockScreenUtils.getFullWeekday(getContext());

		hourText.setText(hour);
		minuteText.setText(min);
		// The weekday is followed by a comma and two spaces so it reads straight into the month
		// text.
		weekText.setText(week + ",  ");
		monthText.setText(month);
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is sent once a minute and only to receivers registered at runtime, so
		// this registration keeps the minute display current.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		getContext().registerReceiver(timeReceiver, filter);
	}

	public static String getTimeMin() {
		Time time = new Time();
		time.setToNow();
		// Pads single digits: minute 7 gives 07, minute 42 gives 42.
		if (time.minute < 10) {
			return "0" + time.minute;
		} else {
			return time.minute + "";
		}
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered, so this must run once per
	 * view.
	 */
	public void unregister() {
		getContext().unregisterReceiver(timeReceiver);
	}

	public void applyTheme(int fontColor, int highlightColor, String unlockTips, int format) {
		// Stored before refreshTime so the new hour format shows at once, not at the next tick.
		timeFormat = format;
		hourText.setTextColor(fontColor);
		minuteText.setTextColor(fontColor);
		weekText.setTextColor(fontColor);
		monthText.setTextColor(fontColor);
		refreshTime();
	}
	
	public void setFontType(String fontType) {
		// createFromAsset throws when the asset path does not exist.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), fontType);
		hourText.setTypeface(face);
		minuteText.setTypeface(face);
		weekText.setTypeface(face);
		monthText.setTypeface(face);
		wordsText.setTypeface(face);
	}
	
	public void setScrollListener(Callbacks.Callback<Float, Void> listener) {
		scrollListener = listener;
	}

	@Override
	@SuppressLint("NewApi")
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible undoes what a finished swipe left behind: the scroll offset, the
		// detached touch listener and the faded alpha.
		if (visibility == View.VISIBLE) {
			scrollTo(0, 0);
			setOnTouchListener(touchListener);
			// View.setAlpha exists only from API 11, hence the version check and the lint
			// suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setAlpha(1f);
			}
		}
	}
	
	/**
	 * Uses view-relative getY. startY and threshold are captured on each down event and read by
	 * the later move and release events.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		int startY = 0;
		int threshold = 0;

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int currentY = (int) event.getY();
			if (action == MotionEvent.ACTION_DOWN) {
				startY = (int) event.getY();
				// A quarter of the measured height, e.g. 300 for a 1200-pixel page.
				threshold = getMeasuredHeight() / 4;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Dragging down 150 gives -150, which scrolls the content down with the finger.
				// Upward drags are clamped to 0, so the page never moves up.
				int scrollY = -(currentY - startY);
				scrollTo(0, scrollY > 0 ? 0 : scrollY);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Fades out over the threshold: a 150 drag with a threshold of 300 gives 0.5. Beyond it,
					// alpha goes below 0.
					setAlpha(1f - (float)(currentY - startY) / threshold);
					if (currentY > startY) {
						// Progress falls from 1 to 0.4 at the threshold, e.g. a 150 drag with a
						// threshold of 300 gives 0.7. scrollListener must be set before the first drag; it is
						// called without a null check.
						scrollListener.call(1f - (currentY - startY) * 0.6f / threshold);
					} else {
						scrollListener.call(1f);
					}
				}
			} else {
				// Dragged down more than a quarter of the height: unlock
				if (currentY - startY > threshold) {
					// Detached so no further drags run until setVisibility(VISIBLE) reattaches it.
					setOnTouchListener(null);
					// onSwipeUnlock returns true when a code page is shown instead of unlocking,
					// and the progress is then reset to full.
					if (lockView.onSwipeUnlock())
						scrollListener.call(1f);
				} else {
					scrollListener.call(1f);
				}
				// Runs on every release, unlocked or not, so the page snaps back into place.
				scrollTo(0, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					setAlpha(1f);
				}
			}
			return true;
		}
	};
}
