/*
 * Holds one immutable catalogue entry built by ThemeManager from its resource arrays.
 */
package com.peltatec.lockscreenbase;

/**
 * A theme of the catalogue: the package that holds its resources, its name and its preview image.
 */
public class ThemeInfo {

	/**
	 * Matched against installed packages and stored as the current theme.
	 */
	public final String packageName;

	public final String name;

	/**
	 * Taken from theme_previews, and 0 when that entry is not a resource.
	 */
	public final int imageRes;

	public ThemeInfo(String packageName, String name, int imageRes) {
		this.packageName = packageName;
		this.name = name;
		this.imageRes = imageRes;
	}
}
