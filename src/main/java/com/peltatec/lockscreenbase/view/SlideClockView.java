/*
 * Shows the clock page of the pager lock view: one time text, the weekday and the month-day, plus
 * a slide-text view styled by applyTheme. A receiver registered in the constructor redraws them on
 * time, time-zone and locale broadcasts until unregister() is called. Dragging the camera button
 * upward reports its distance to the owning LockViewBase. On release, it asks the lock view 100 ms
 * later to settle the drag.
 */
package com.peltatec.lockscreenbase.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;
import com.peltatec.common.ui.LayoutUtils;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;

import java.util.Calendar;

public class SlideClockView extends RelativeLayout {
	private TextView timeView, weekView, monthView;
	private Calendar calendar;
	private ISevenSlideTextView slideText;
	private View cameraButton;
	private LockViewBase lockView;
	/**
	 * Format code for LockScreenUtils.getTimeText. It starts at the 24-hour preference value and
	 * applyTheme replaces it.
	 */
	private int timeFormat;
	
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				// Calendar.getInstance picks up the new default time zone.
				calendar = Calendar.getInstance();
			} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				
			}
			refreshTime();
		}
	};

	public SlideClockView(Context context, LockViewBase view) {
		super(context);
		lockView = view;
		timeFormat = PrefUtils.getIntegerRes(R.integer.pref_value_time_format_24h);
		LayoutInflater.from(context).inflate(R.layout.layout_ilf_page_slide, this);
		// Must run before refreshTime and the touch listener below, which use the views it looks
		// up.
		bindViews();
		refreshTime();
		registerTimeReceiver();
		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			int startY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == (MotionEvent.ACTION_DOWN)) {
					// Raw Y keeps the reference in screen coordinates.
					startY = (int) event.getRawY();
				} else if(action == MotionEvent.ACTION_MOVE){
					// Upward movement is positive: down at 1200 and moved to 900 reports 300.
					// Downward drags clamp to 0.
					int delta = -((int) event.getRawY() - startY);
					lockView.onScrollOffset(delta < 0 ? 0 : delta);
				} else {
					// Any other action, including up and cancel, settles the drag after 100 ms.
					lockView.postDelayed(new Runnable() {
						@Override
						public void run() {
							lockView.onScrollReleased();
						}
					}, 100);
				}
				return true;
			}
		});
	}

	private void bindViews() {
		cameraButton = findViewById(R.id.btn_camera);
		timeView = findViewById(R.id.lock_time);
		weekView = findViewById(R.id.lock_week);
		monthView = findViewById(R.id.lock_month);
		slideText = findViewById(R.id.slide_text_view);
		LayoutUtils.adjustLayout(getContext(), cameraButton);
		LayoutUtils.adjustLayout(getContext(), slideText);
	}

	private void refreshTime() {
		String time = LockScreenUtils.getTimeText(getContext(), timeFormat);
		String month = LockScreenUtils.getMonthDayText(getContext());
		String week = LockScreenUtils.getFullWeekday(getContext());

		timeView.setText(time);
		weekView.setText(week);
		monthView.setText(month);
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		getContext().registerReceiver(timeReceiver, filter);
	}

	/**
	 * Must be called once, since unregisterReceiver throws for a receiver that is not registered.
	 * PagerLockView calls it from onDestroy.
	 */
	public void unregister() {
		getContext().unregisterReceiver(timeReceiver);
		slideText.release();
	}
	
	public void applyTheme(int fontColor, int highlightColor, String unlockTips, int format) {
		// Stored first so refreshTime uses the new format right away.
		timeFormat = format;
		// The tips and highlight apply only to the slide text. The time views take fontColor.
		slideText.applyStyle(unlockTips, highlightColor);
		timeView.setTextColor(fontColor);
		weekView.setTextColor(fontColor);
		monthView.setTextColor(fontColor);
		refreshTime();
	}
}
