/*
 * Provides static helpers for the lock screen: vibration, a one-shot unlock sound, a camera
 * shortcut, a fade-in and texts for the clock and date. The unlock sound comes from LockSounds,
 * and the hour format is compared with the stored 24-hour format value in PrefUtils.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.peltatec.common.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Feedback, camera and clock texts shared by the lock views and pages.
 */
public class LockScreenUtils {

	public static void vibrate(Context context, long ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrating needs the VIBRATE permission.
		vibrator.vibrate(ms);
	}

	/**
	 * Plays the unlock ring chosen in Settings once; the player is released when it completes.
	 * A ring that cannot be played is only printed, as the ring list does.
	 */
	public static void playUnlockSound(Context context) {
		try {
			// The raw resource comes from LockSounds, which may look up the stored ring index.
			MediaPlayer player = MediaPlayer.create(context, LockSounds.getUnlockSoundRes());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each play makes its own player, so releasing it when playback ends keeps
					// players from piling up.
					mp.release();
				}
			});
			// Playback is asynchronous, so this returns at once.
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the still-image camera. The lock may run from a service, so it starts a new task.
	 */
	public static void openCamera(Context context) {
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		// A start from a non-activity context needs a new task, or it throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void fadeIn(View view, long durationMs) {
		// The view goes from transparent to opaque and then keeps its own alpha.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMs);
		view.startAnimation(animation);
	}

	/**
	 * timeFormat is a stored time format value: pref_value_time_format_24h gives 0-23, zero-padded,
	 * any other value 1-12. Example: 13:05 gives "13" or "1".
	 */
	public static String getHourText(Context context, int timeFormat) {
		Calendar now = Calendar.getInstance();
		// The stored value is compared with the integer resource that marks the 24-hour format.
		if (timeFormat == PrefUtils.getIntegerRes(R.integer.pref_value_time_format_24h)) {
			return String.format("%02d", now.get(Calendar.HOUR_OF_DAY));
		}
		// HOUR runs 0-11, so midnight and noon both give 0 and are shown as 12; 9:00 gives "9",
		// with no padding.
		int hour = now.get(Calendar.HOUR);
		return String.valueOf(hour == 0 ? 12 : hour);
	}

	/**
	 * Zero-padded, e.g. 7 gives "07".
	 */
	public static String getMinuteText() {
		return String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE));
	}

	public static String getTimeText(Context context, int timeFormat) {
		// For example, "09:07" in the 24-hour format or "9:07" in any other.
		return getHourText(context, timeFormat) + ":" + getMinuteText();
	}

	/**
	 * The weekday in the context's language, e.g. "Monday".
	 */
	public static String getFullWeekday(Context context) {
		// The locale comes from the context's configuration, not the process default.
		return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale)
				.format(new Date());
	}

	/**
	 * Abbreviated month and day, e.g. "Jan 5".
	 */
	public static String getShortMonthDay(Context context) {
		// The current time is formatted in the device's locale and date order, with no year.
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
	}

	/**
	 * Full month and day, e.g. "January 5".
	 */
	public static String getMonthDayText(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
	}
}
