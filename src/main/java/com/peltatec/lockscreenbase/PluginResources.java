/*
 * Resolves drawables, bitmaps, colours and dimensions by name across packages. For each call, the
 * theme package's Resources are fetched, the app's resource id is turned into its type and entry
 * name, and that name is looked up in the theme. A 0 id from either step selects the app's own
 * resource. Nothing is cached, so each call asks the PackageManager again.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Resources of a theme package. Each is found by the type and name of the app's own resource id
 * given, so a theme restyles the lock view by holding resources of the same names. Where the theme
 * has none, or its package is gone, the app's own resource is used.
 */
public class PluginResources {

	public static Drawable getDrawable(Context context, String pkg, int resId) {
		Resources theme = getThemeResources(context, pkg);
		int id = getThemeId(context, theme, pkg, resId);
		// Either branch returns a drawable, never null, as long as resId belongs to this app.
		return id != 0 ? theme.getDrawable(id) : context.getResources().getDrawable(resId);
	}

	// the drawable's image; the resource is a bitmap (PNG) in the app and in the theme
	public static Bitmap getBitmap(Context context, String pkg, int resId) {
		return ((BitmapDrawable) getDrawable(context, pkg, resId)).getBitmap();
	}

	public static int getColor(Context context, String pkg, int resId) {
		Resources theme = getThemeResources(context, pkg);
		int id = getThemeId(context, theme, pkg, resId);
		// A colour with the same name in the theme replaces the app's colour.
		return id != 0 ? theme.getColor(id) : context.getResources().getColor(resId);
	}

	public static float getDimension(Context context, String pkg, int resId) {
		Resources theme = getThemeResources(context, pkg);
		int id = getThemeId(context, theme, pkg, resId);
		// The dimension is returned in pixels for the current display.
		return id != 0 ? theme.getDimension(id) : context.getResources().getDimension(resId);
	}

	// null when the package is not installed
	private static Resources getThemeResources(Context context, String pkg) {
		try {
			// This gives the package's own Resources, which can load its resources by id.
			return context.getPackageManager().getResourcesForApplication(pkg);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// the theme's id for the resource of resId's type and name, 0 when it has none
	private static int getThemeId(Context context, Resources theme, String pkg, int resId) {
		if (theme == null) {
			return 0;
		}
		Resources own = context.getResources();
		// For example, the app's drawable named lock_bg is looked up as drawable/lock_bg in the
		// theme package.
		return theme.getIdentifier(own.getResourceEntryName(resId), own.getResourceTypeName(resId), pkg);
	}
}
