/*
 * Shows the lock screen's clock page. It holds hour, minute, weekday and date texts that a
 * broadcast receiver keeps current, a slide hint, and a camera button whose vertical drags drive
 * the parent lock view's scroll. The constructor inflates the layout, looks up the views, fills
 * the text and registers the receiver. Because of that, unregister() must be called when the view
 * is done with, to drop the receiver and release the slide hint. applyTheme stores a new time
 * format and colours and redraws the text at once.
 */
package com.peltatec.lockscreenbase.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.ui.LayoutUtils;

import java.util.Calendar;

public class ClockSlideView extends RelativeLayout {

	private TextView hourText;
	private TextView minuteText;
	private TextView dateText;
	private TextView weekText;
	private View cameraButton;

	private IsEvenLockView parentView;
	private ISevenSlideTextView slideText;

	/**
	 * Hour format passed to LockScreenUtils.getHourText. It starts from the 24-hour preference
	 * resource value and is replaced by applyTheme.
	 */
	private int timeFormat;
	
	public ClockSlideView(Context context, IsEvenLockView parentView) {
		super(context);
		
		this.parentView = parentView;
		
		timeFormat = PrefUtils.getIntegerRes(R.integer.pref_value_time_format_24h);
		
		// Inflating into this must come before initViews, whose findViewById calls search the
		// inflated layout.
		LayoutInflater.from(context).inflate(R.layout.layout_iseven_iphone_page_slide,
				this);

		initViews();
		refreshTime();
		// The receiver stays registered until unregister() is called. refreshTime above fills the
		// text once, so it is not blank before the first broadcast.
		registerTimeReceiver();
		
		cameraButton.setOnTouchListener(new OnTouchListener() {

			int startY = 0;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Raw screen coordinates are used so the distance does not depend on where the
					// button itself sits.
					startY = (int) event.getRawY();
				} else if (action == MotionEvent.ACTION_MOVE) {
					int currentY = (int) event.getRawY();
					
					// upward drag distance, never negative
					int deltaY = -(currentY - startY);
					// Example: pressing at y=1500 and moving to y=1200 gives 300. Moving down to
					// y=1600 gives -100, which is clamped to 0.
					deltaY = deltaY < 0 ? 0 : deltaY;
					
					ClockSlideView.this.parentView.onScrollOffset(deltaY);
				} else {
					// Any other action, such as up or cancel, ends the drag. The release is posted
					// on the parent 100 ms later.
					ClockSlideView.this.parentView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ClockSlideView.this.parentView.onScrollReleased();
						}
					}, 100);
				}
				
				// Returning true consumes every event, so the later move and up events of the same
				// gesture keep coming to this button.
				return true;
			}
		});
	}
	
	private void setTextFont(TextView textView, String fontName) {
		Typeface typeface = Typeface.createFromAsset(getResources()
				.getAssets(), fontName);
		
		textView.setTypeface(typeface);
	}
	
	private void initViews() {
		cameraButton = findViewById(R.id.btn_camera);
		
		hourText = findViewById(R.id.keyguard_time_hour);
		minuteText = findViewById(R.id.keyguard_time_minute);
		dateText = findViewById(R.id.keyguard_date);
		weekText = findViewById(R.id.keyguard_week);
		
		slideText = findViewById(R.id.slide_text_view);
		
		setFontType("font.ttf");
		
		LayoutUtils.adjustLayout(getContext(), cameraButton);
		LayoutUtils.adjustLayout(getContext(), slideText);
	}
	
	private void refreshTime() {
		String hourStr = LockScreenUtils.getHourText(getContext(), timeFormat);
		String minuteStr = LockScreenUtils.getMinuteText();
		
		// The trailing comma and space let the weekday text and the date text read as one phrase.
		String weekStr = LockScreenUtils.getFullWeekday(getContext()) + ", ";
		String dateStr = LockScreenUtils.getShortMonthDay(getContext());
		
		hourText.setText(hourStr);
		minuteText.setText(minuteStr);
		weekText.setText(weekStr);
		dateText.setText(dateStr);
	}
	
	private void registerTimeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		getContext().registerReceiver(timeReceiver, intentFilter);
	}
	
	public void unregister() {
		getContext().unregisterReceiver(timeReceiver);
		
		slideText.release();
	}
	
	public void applyTheme(int timeColor, int hintColor, String unlockTips,
			int timeFormat) {
		this.timeFormat = timeFormat;
		
		slideText.applyStyle(unlockTips, hintColor);
		
		hourText.setTextColor(timeColor);
		minuteText.setTextColor(timeColor);
		weekText.setTextColor(timeColor);
		dateText.setTextColor(timeColor);
		
		// The new format takes effect here rather than at the next time broadcast.
		refreshTime();
	}
	
	public void setFontType(String fontName) {
		setTextFont(hourText, fontName);
		setTextFont(minuteText, fontName);
		setTextFont(dateText, fontName);
		setTextFont(weekText, fontName);
	}

	Calendar calendar;
	
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				calendar = Calendar.getInstance();
			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			}
			
			// Every handled action, including the minute tick, ends by redrawing all four texts.
			refreshTime();
		}
	};
}
