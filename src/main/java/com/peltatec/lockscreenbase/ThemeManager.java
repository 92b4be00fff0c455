/*
 * Keeps the process-wide theme catalogue and theme preferences. The constructor reads the
 * catalogue from three parallel resource arrays and registers a package receiver. When a catalogue
 * package is installed, the receiver makes it the current theme; when the current one is removed,
 * it clears it; either way it posts an install or uninstall event through EventCenter. Available
 * and unavailable lists are worked out on every call by asking the PackageManager about each
 * catalogue package. Rated themes are kept as one comma-ended string in preferences.
 */
package com.peltatec.lockscreenbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.peltatec.common.PrefUtils;
import com.peltatec.common.event.Event;
import com.peltatec.common.event.EventCenter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A theme is an installed package. The catalogue of the themes the app knows is read from the
 * theme_packages, theme_names and theme_previews arrays; a catalogue theme is available when its
 * package is installed. The current dynamic theme and the rated themes are kept in the preferences.
 */
public class ThemeManager {

	private static ThemeManager instance;

	/**
	 * The application context, so the singleton holds no activity.
	 */
	private final Context context;

	/**
	 * Filled once in the constructor, in array order, and never changed.
	 */
	private final ArrayList<ThemeInfo> catalogue = new ArrayList<ThemeInfo>();

	public static synchronized ThemeManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and later contexts are ignored.
			instance = new ThemeManager(context.getApplicationContext());
		}
		return instance;
	}

	private ThemeManager(Context context) {
		this.context = context;
		Resources res = context.getResources();
		String[] packages = res.getStringArray(R.array.theme_packages);
		String[] names = res.getStringArray(R.array.theme_names);
		TypedArray previews = res.obtainTypedArray(R.array.theme_previews);
		// The package array sets the length, so names and previews need at least as many entries.
		for (int i = 0; i < packages.length; i++) {
			catalogue.add(new ThemeInfo(packages[i], names[i], previews.getResourceId(i, 0)));
		}
		// A TypedArray must be recycled after use.
		previews.recycle();

		// Tells the theme screens when a theme package is installed or removed.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package-scheme URI, so a filter without this scheme would
		// match none of them.
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The package name is the part of the data URI after the scheme.
				String packageName = intent.getData().getSchemeSpecificPart();
				ThemeInfo theme = getTheme(packageName);
				// Packages outside the catalogue are ignored.
				if (theme == null) {
					return;
				}
				boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
				// An installed theme becomes the current one, as the store marks it; a removed
				// current theme is cleared.
				if (installed) {
					selectTheme(theme);
				} else if (packageName.equals(getCurrentDynamicTheme())) {
					clearDynamicTheme();
				}
				Bundle data = new Bundle();
				data.putString("package_name", packageName);
				String name = installed ? "notification_theme_install" : "notification_theme_uninstall";
				// The receiver runs on the main thread, so listeners are also called there.
				EventCenter.getInstance().post(Event.create(name, data));
			}
		}, filter);
	}

	public String getCurrentDynamicTheme() {
		// Returns null when no theme is set, since clearDynamicTheme removes the key.
		return PrefUtils.getString(R.string.pref_key_dynamic_theme_s, null);
	}

	public void selectTheme(ThemeInfo theme) {
		// No event is posted here, unlike clearDynamicTheme.
		PrefUtils.putString(R.string.pref_key_dynamic_theme_s, theme.packageName);
	}

	public void clearDynamicTheme() {
		// A null value removes the key, so getCurrentDynamicTheme returns null again.
		PrefUtils.putString(R.string.pref_key_dynamic_theme_s, null);
		EventCenter.getInstance().post(Event.create("notification_theme_refresh_dynamic", new Bundle()));
	}

	public ThemeInfo getTheme(String packageName) {
		// A linear search; the first entry with the package name wins.
		for (ThemeInfo theme : catalogue) {
			if (theme.packageName.equals(packageName)) {
				return theme;
			}
		}
		return null;
	}

	public ArrayList<ThemeInfo> getAvailableThemes() {
		return getThemes(true);
	}

	public ArrayList<ThemeInfo> getUnavailableThemes() {
		return getThemes(false);
	}

	// The rated packages are kept as one string, each followed by a comma.
	public boolean hasRatedTheme(String packageName) {
		String rated = PrefUtils.getString(R.string.pref_key_rated_themes_s, "");
		// For example, "a,b," splits into a and b, since trailing empty pieces are dropped.
		return Arrays.asList(rated.split(",")).contains(packageName);
	}

	public void markThemeRated(String packageName) {
		// The check keeps a package from being added twice.
		if (!hasRatedTheme(packageName)) {
			String rated = PrefUtils.getString(R.string.pref_key_rated_themes_s, "");
			PrefUtils.putString(R.string.pref_key_rated_themes_s, rated + packageName + ",");
		}
	}

	// A new list each call, of the catalogue themes whose package is installed or not.
	private ArrayList<ThemeInfo> getThemes(boolean installed) {
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		for (ThemeInfo theme : catalogue) {
			// Each call queries the PackageManager once for each catalogue theme.
			if (isInstalled(theme.packageName) == installed) {
				themes.add(theme);
			}
		}
		return themes;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 ask for the basic info only; the call throws when the package is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
