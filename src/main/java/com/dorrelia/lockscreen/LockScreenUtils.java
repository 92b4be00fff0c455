/*
 * Reads the saved wallpaper and lock preferences and turns them into a ready lock view.
 * loadWallpaperBitmap picks either a bundled drawable or a stored file path, depending on the
 * wallpaper mode. createLockView gives that bitmap to a ParticleRenderer, then builds the lock
 * view from the current dynamic theme's plugin resources or, when there is none, from the saved
 * lock style. The animation helpers run a FlipAnimation on a view, and openLiveWallpaperChooser
 * launches the platform live wallpaper chooser. The order of wallpaperIds is the index space that
 * the saved wallpaper index refers to.
 */
package com.dorrelia.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.peltatec.common.DisplayUtils;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.utils.ScreenUtils;
import com.peltatec.lockscreenbase.LockStyleTips;
import com.peltatec.lockscreenbase.PluginResources;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.IHwLockView;
import com.peltatec.lockscreenbase.view.ISixLockView;
import com.peltatec.lockscreenbase.view.IsEvenLockView;
import com.peltatec.lockscreenbase.view.LockViewBase;
import com.peltatec.lockscreenbase.view.PagerLockView;
import com.peltatec.lockscreenbase.view.WallpaperLockView;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.dorrelia.lockscreen.livewallpaper.ParticleRenderer;

public class LockScreenUtils {

	/**
	 * Bundled wallpapers, looked up by the saved wallpaper index. The app gallery builds one
	 * thumbnail per entry in this order, so reordering entries changes which image a stored index
	 * means.
	 */
	public final static int[] wallpaperIds = {
			R.drawable.bg,
			R.drawable.bg00,
			R.drawable.bg02,
			R.drawable.bg01,
			R.drawable.bg03,
			R.drawable.bg04,
			R.drawable.bg05,
	};

	public final static int[] ringtoneIds = { R.raw.ring_00, R.raw.ring_01,
			R.raw.ring_02, R.raw.ring_03, R.raw.ring_04, R.raw.ring_05,
			R.raw.ring_06, R.raw.ring_07, R.raw.ring_08, R.raw.ring_09,
			R.raw.ring_10, R.raw.ring_11, R.raw.ring_12, R.raw.ring_13,
			R.raw.ring_14, R.raw.ring_15, R.raw.ring_16, R.raw.ring_17,
			R.raw.ring_18, };

	/**
	 * An unset mode is app mode, as the wallpaper screens read it. Returns null when the mode is
	 * unrecognised, or when no path is stored.
	 * It also returns null when the saved index is out of range, since that exception is caught
	 * here.
	 */
	public static Bitmap loadWallpaperBitmap(Context context) {
		// Stays null unless a decode succeeds, so every failure path hands null to the caller.
		Bitmap bitmap = null;
		try {
			int wpIndex = PrefUtils
					.getInt(R.string.pref_key_wp_index_i, 0);
			int wpMode = PrefUtils.getIntOrResDefault(
					R.string.pref_key_wp_mode_i, R.integer.pref_value_wp_mode_app);
			if (wpMode == PrefUtils
					.getIntegerRes(R.integer.pref_value_wp_mode_app)) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						LockScreenUtils.wallpaperIds[wpIndex]);
			} else if (wpMode == PrefUtils
					.getIntegerRes(R.integer.pref_value_wp_mode_system)
					|| wpMode == PrefUtils
							.getIntegerRes(R.integer.pref_value_wp_mode_crop)) {
				String wpPath = PrefUtils.getString(
						R.string.pref_key_wp_path_s, null);
				if (null != wpPath) {
					// decodeFile yields null when the file is gone or unreadable, and the bundled
					// wallpaper at the saved index is then used instead.
					bitmap = BitmapFactory.decodeFile(wpPath);
					if (null == bitmap) {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(),
								LockScreenUtils.wallpaperIds[wpIndex]);
					}
				}
			}
		} catch (Throwable e) {
			// Catching Throwable also covers an OutOfMemoryError while decoding, which leaves
			// bitmap null.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void openLiveWallpaperChooser(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		activity.startActivity(intent);
	}

	public static void animateIn(View view, Resources res) {
		// Default entry duration is 700 ms.
		animateInWithDuration(view, res, 700);
	}

	public static void animateInWithDuration(View view, Resources res,
			int duration) {
		// This is 20 dp in pixels, and the pivot sits half of it in from the right edge. For
		// example, at density 2.0 this is 40 px, so on a 720 px wide screen centerX is 700.
		int distance = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics());

		float centerX = res.getDisplayMetrics().widthPixels - distance / 2f;

		// The pivot height is half of 45 dp, for example 45 px at density 2.0.
		float centerY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				45, res.getDisplayMetrics()) / 2f;

		FlipAnimation anim = new FlipAnimation(90, 0, centerX, centerY, 310,
				true);
		anim.setDuration(duration);
		// The accelerating interpolator makes the flip start slowly and end fast.
		anim.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(anim);
	}

	public static LockViewBase createLockView(Context context) {
		// System display metrics give the size of the whole device screen, independent of the
		// context's resources.
		int screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
		int screenH = Resources.getSystem().getDisplayMetrics().heightPixels;
		boolean hasHardKey = ScreenUtils.hasHardKey(context.getResources());
		// With a hard key, the status bar height is added to the screen height, for example 1280 +
		// 50 = 1330. Otherwise the screen height is used as it is.
		int lockViewH = hasHardKey ? screenH
				+ ScreenUtils.getStatusBarHeight(context) : screenH;

		int timeFormat = PrefUtils.getIntOrResDefault(
				R.string.pref_key_time_format_i,
				R.integer.pref_value_time_format_12h);
		int lockStyle = PrefUtils.getIntOrResDefault(
				R.string.pref_key_lock_style_i,
				R.integer.pref_value_lock_style_iseven);
		int tipColor = PrefUtils.getInt(
				R.string.pref_key_unlock_tips_color_i, context.getResources()
						.getColor(R.color.pref_def_val_unlock_tips_color));
		int timeDateColor = PrefUtils.getInt(
				R.string.pref_key_date_time_color_i, context.getResources()
						.getColor(R.color.pref_def_val_date_time_color));
		boolean isUnlockSound = PrefUtils.getBooleanOrResDefault(
				R.string.pref_key_unlock_sound_b,
				R.bool.pref_def_val_unlock_sound);
		boolean isUnlockVibrate = PrefUtils.getBooleanOrResDefault(
				R.string.pref_key_unlock_vibrate_b,
				R.bool.pref_def_val_unlock_vibrate);

		String securityPattern = PrefUtils.getString(
				R.string.pref_key_security_pattern_s, null);
		String securityPassword = PrefUtils.getString(
				R.string.pref_key_security_password_s, null);
		String unlockTips = LockStyleTips.getUnlockTips(lockStyle);

		// The renderer is sized to the lock view height and gets the same wallpaper bitmap that
		// the settings screens preview.
		LiveTheme liveTheme = new ParticleRenderer(screenW, lockViewH);
		liveTheme.setBitmap(loadWallpaperBitmap(context));

		LockViewBase lockView;

		String currentDynamicTheme = ThemeManager.getInstance(context)
				.getCurrentDynamicTheme();

		// A non-empty dynamic theme overrides the saved lock style. In that case the view is
		// always an IsEvenLockView, skinned from that theme's plugin resources.
		if (!TextUtils.isEmpty(currentDynamicTheme)) {
			lockView = new IsEvenLockView(context);

			// Digits are listed from 0 to 9, so keyboardNumItems[i] is the key drawable for digit
			// i.
			int[] keyResIds = new int[] { R.drawable.num_button0,
					R.drawable.num_button1, R.drawable.num_button2,
					R.drawable.num_button3, R.drawable.num_button4,
					R.drawable.num_button5, R.drawable.num_button6,
					R.drawable.num_button7, R.drawable.num_button8,
					R.drawable.num_button9, };

			Drawable[] keyboardNumItems = new Drawable[keyResIds.length];
			for (int i = 0; i < keyResIds.length; ++i) {
				keyboardNumItems[i] = PluginResources.getDrawable(context,
						currentDynamicTheme, keyResIds[i]);
			}

			Drawable pointNormal = PluginResources.getDrawable(context,
					currentDynamicTheme,
					R.drawable.password_input_index_point_normal);
			Drawable pointSelected = PluginResources.getDrawable(context,
					currentDynamicTheme,
					R.drawable.password_input_index_point_selected);

			((IsEvenLockView) lockView)
					.setKeyboardNumDrawableArr(keyboardNumItems);
			((IsEvenLockView) lockView).setPasswordDrawables(pointNormal,
					pointSelected);

			Bitmap normal = PluginResources.getBitmap(context,
					currentDynamicTheme, R.drawable.pattern_dot_normal);
			Bitmap selected = PluginResources.getBitmap(context,
					currentDynamicTheme, R.drawable.pattern_dot_selected);
			int color = PluginResources.getColor(context,
					currentDynamicTheme, R.color.pattern_path_color);
			float strokeWidth = PluginResources.getDimension(context,
					currentDynamicTheme, R.dimen.pattern_path_width);

			((IsEvenLockView) lockView).setPatternImages(normal, selected,
					color, (int) strokeWidth);

			// applyTheme receives the same preference values as in the style-based branch, so only
			// the skin differs between the branches.
			lockView.applyTheme(liveTheme, timeDateColor, tipColor,
					unlockTips, securityPassword, securityPattern, timeFormat,
					isUnlockSound, isUnlockVibrate);
		} else {
			((ParticleRenderer) liveTheme).initRandom();

			// The particle effect is randomised only in this branch. Each lock style value maps to
			// one view class.
			if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_isix)) {
				lockView = new ISixLockView(context);
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_iseven)) {
				lockView = new IsEvenLockView(context);
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_ihw)) {
				lockView = new IHwLockView(context);
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_ilf)) {
				lockView = new PagerLockView(context);
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_ileftdown)) {
				lockView = new WallpaperLockView(context);
			} else {
				lockView = null;
			}
			// This is an 18 dp stroke for the pattern path, for example 36 px at density 2.0.
			int patternStrokeWidth = DisplayUtils.dpToPx(18f, context
					.getResources().getDisplayMetrics());

			lockView.applyTheme(liveTheme, timeDateColor, tipColor,
					unlockTips, securityPassword, securityPattern, timeFormat,
					isUnlockSound, isUnlockVibrate);

			// Here the pattern dots come from this app's own drawables, whereas the dynamic-theme
			// branch loads them from the plugin.
			lockView.setPatternStyle(R.drawable.pattern_dot_normal,
					R.drawable.pattern_dot_selected,
					-8664093,
					patternStrokeWidth);

			// Only the left-down, iseven and ihw styles get the custom font. Each cast matches the
			// class chosen above for the same style value.
			if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_ileftdown)) {
				((WallpaperLockView) lockView)
						.setFontType("font_left_down.ttf");
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_iseven)) {
				((IsEvenLockView) lockView).setFontType("font_left_down.ttf");
			} else if (lockStyle == PrefUtils
					.getIntegerRes(R.integer.pref_value_lock_style_ihw)) {
				((IHwLockView) lockView).setFontType("font_left_down.ttf");
			}
		}
		return lockView;
	}
}
