/*
 * Drives the two bundled-wallpaper choosers through a real tap each: the 3D gallery by a touch
 * down and up, and the app gallery by a click on a thumb. One shared helper then checks three
 * things. The chosen index was stored, the lock service was started with the lock action, and the
 * live wallpaper was told to reload. The helper reads the next started service, so the lock start
 * must be the first one queued when it runs.
 */
package com.dorrelia.lockscreen;

import static com.dorrelia.lockscreen.WallpaperTestSupport.assertLiveWallpaperTold;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltatec.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperChoosersTest {
    /**
     * The default of -1 makes a missing preference fail the comparison, since the tests only pass
     * 1 and 3.
     */
    private static void assertIndexStoredAndRelocked(int index) {
        assertEquals(index, PrefUtils.getInt(R.string.pref_key_wp_index_i, -1));
        assertEquals("com.peltatec.lock.action_lock",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertLiveWallpaperTold();
    }

    @Test
    public void galleryTapStoresTheIndexAndRelocks() {
        Wallpaper3DGalleryActivity activity = Robolectric.buildActivity(Wallpaper3DGalleryActivity.class).setup().get();
        ViewGroup gallery = activity.findViewById(R.id.gallery_flow);
        View item = gallery.getChildAt(1);
        // The centre of child 1 falls inside that item whatever its size, so the gallery's hit
        // test picks it on the up event.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The tap is taken on the way up; the gallery then scrolls to the item (not idled here:
        // the scroll's frames only end as the clock runs).
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        assertIndexStoredAndRelocked(1);
    }

    @Test
    public void appGalleryTapStoresTheIndexAndRelocks() {
        WallpaperSettingAppActivity activity = Robolectric.buildActivity(WallpaperSettingAppActivity.class).setup().get();
        // Each thumb is a ViewGroup whose second child is the selected mark checked at the end;
        // the tap on child 3 is expected to store index 3.
        ViewGroup thumb = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.wallpaper_gallery)).getChildAt(3);
        thumb.performClick();

        assertIndexStoredAndRelocked(3);
        // The tapped thumb wears the selected mark.
        assertEquals(View.VISIBLE, thumb.getChildAt(1).getVisibility());
    }
}
