/*
 * Base for lock screen views. It holds the state that subclasses and their pages share: the
 * password and pattern codes, the swipe and camera flags, and the current drag offset. It also
 * defines the hooks a lock window or activity drives. onSensorChanged turns accelerometer readings
 * into onShake calls, and animateSlideBack chains translate animations to return a dragged layout
 * with a bounce. Progress reported through onScrollProgress goes to the optional scroll listener.
 */
package com.peltatec.lockscreenbase.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.peltatec.lockscreenbase.LockWindowManager;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.common.Callbacks;

public abstract class LockViewBase extends RelativeLayout implements SensorListener {

	public LockWindowManager lockMgr;

	public Activity activityInstance;

	/**
	 * Time of the last processed sample. Starting at 0 makes the first reading's time gap very
	 * large, so its computed speed is tiny.
	 */
	private long lastSampleTime = 0l;

	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private float lastZ = 0.0f;

	private long lastShakeTime = 0;

	/**
	 * An empty or null code means that kind of code is not set; the subclass tests them with
	 * TextUtils.isEmpty.
	 */
	public String passwordCode;
	public String patternCode;

	public boolean swipeCompleted = false;

	/**
	 * The last upward drag distance in pixels; IsEvenLockView.onScrollReleased animates back from
	 * it.
	 */
	public int scrollOffset = 0;

	public boolean cameraRequested = false;

	private Callbacks.Callback<Float, Void> scrollListener;

	public LockViewBase(Context context) {
		super(context);
	}

	public void onLockShown() {

	}

	public void onScrollProgress(float progress) {
		if (scrollListener != null)
			scrollListener.call(progress);
	}

	public void onScrollOffset(int offset) {

	}

	public void setPatternStyle(int normalRes, int selectedRes, int color, int strokeWidth) {

	}

	private Animation createSlideAnimation(int start, int end, int duration,
			boolean accelerate, final Callbacks.Action<Void> callback) {
		// Only the vertical position moves, from start to end pixels relative to the layout's own
		// place.
		TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
		animation.setDuration(duration);

		if (accelerate)
			animation.setInterpolator(new AccelerateInterpolator());
		else
			animation.setInterpolator(new DecelerateInterpolator());

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The callback is invoked without a null check, so every caller must pass one.
				// This is how the steps of animateSlideBack are chained.
				callback.invoke();
			}
		});
		return animation;
	}

	/**
	 * Slides the layout back into place with a short bounce.
	 */
	public void animateSlideBack(final RelativeLayout layout,
			final int distance, final Callbacks.Action<Void> callback) {

		// Five steps run one after another, each started when the previous one ends. They go back
		// from distance to 0 in 300 ms, out to distance/4 in 200 ms and back in 200 ms, then out
		// to distance/30 in 120 ms and back in 80 ms. With a distance of -400, the bounces reach
		// -100 and -13 (integer division).
		Animation slideBackAnim = createSlideAnimation(distance, 0, 300, true,
				new Callbacks.Action<Void>() {

					@Override
					public Void invoke() {
						Animation bounceOutAnim = createSlideAnimation(0,
								distance / 4, 200, false, new Callbacks.Action<Void>() {

									@Override
									public Void invoke() {
										Animation bounceBackAnim = createSlideAnimation(
												distance / 4,
												0,
												200,
												true,
												new Callbacks.Action<Void>() {

													@Override
													public Void invoke() {
														Animation smallBounceOutAnim = createSlideAnimation(
																0,
																distance / 30,
																120,
																false,
																new Callbacks.Action<Void>() {

																	@Override
																	public Void invoke() {
																		Animation smallBounceBackAnim = createSlideAnimation(
																				distance / 30,
																				0,
																				80,
																				true,
																				new Callbacks.Action<Void>() {

																					@Override
																					public Void invoke() {
																						// Unlike the inner callbacks, the caller's callback
																						// may be null; it runs only after the last step.
																						if (callback != null)
																							callback.invoke();
																						return null;
																					}
																				});
																		layout
																				.startAnimation(smallBounceBackAnim);
																		return null;
																	}
																});
														layout
																.startAnimation(smallBounceOutAnim);
														return null;
													}
												});
										layout
												.startAnimation(bounceBackAnim);
										return null;
									}
								});
						layout.startAnimation(bounceOutAnim);
						return null;
					}

				});
		layout.startAnimation(slideBackAnim);
	}

	public void applyTheme(LiveTheme theme, int timeColor, int hintColor,
			String unlockTips, String password, String pattern,
			int timeFormat, boolean unlockSound, boolean vibrate) {
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {

	}

	public abstract void onUnlockSuccess();

	public abstract void onShake();

	public abstract void onResetLock();

	public abstract boolean onSwipeUnlock();

	public void onScrollReleased() {

	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor != SensorManager.SENSOR_ACCELEROMETER)
			return;
		long now = System.currentTimeMillis();

		// Samples that arrive within 100 ms of the last processed one are dropped, which also
		// keeps timeDiff above 100.
		if ((now - lastSampleTime) > 100) {
			long timeDiff = now - lastSampleTime;
			lastSampleTime = now;
			float x = values[SensorManager.DATA_X];
			float y = values[SensorManager.DATA_Y];
			float z = values[SensorManager.DATA_Z];

			// Speed is the change in the summed axes per millisecond, times 10000, so changes that
			// cancel across axes do not count. Example: a sum that changes by 20 over 120 ms gives
			// about 1667, above 1500, so onShake runs.
			float speed = Math.abs(x + y + z - lastX - lastY - lastZ)
					/ timeDiff * 10000;
			if (speed > 1500) {
				lastShakeTime = now;

				Log.d("sensor", "shake detected w/ speed: " + speed);

				onShake();
			}
			// The previous reading is updated only for processed samples, so the difference spans
			// the whole gap since the last one.
			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	public void setActivityInstance(Activity activity) {
		this.activityInstance = activity;
	}

	public void setLockMgr(LockWindowManager lockMgr) {
		this.lockMgr = lockMgr;
	}

	public void setScrollListener(Callbacks.Callback<Float, Void> listener) {
		scrollListener = listener;
	}

}
