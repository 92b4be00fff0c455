package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class
 * in its methods, and the SDK 35 runtime lacks it, so WallpaperManager could not load at all.
 */
public final class WallpaperDescription {
}
