/*
 * Walks LockStyleSelectActivity's style gallery from the last page to the first, selecting each
 * page and checking what the select button writes and starts. Before each round an unavailable
 * theme is selected, so the click must clear the current dynamic theme, store the page's style
 * value, send the lock action to the service and make createLockView build that style's view. A
 * fresh activity is built every round and must open on the page stored by the round before, which
 * the loop tracks in stored.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.IHwLockView;
import com.peltatec.lockscreenbase.view.ISixLockView;
import com.peltatec.lockscreenbase.view.IsEvenLockView;
import com.peltatec.lockscreenbase.view.PagerLockView;
import com.peltatec.lockscreenbase.view.WallpaperLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockStyleSelectActivityTest {
    @Test
    public void selectStoresTheShownStyleRelocksAndTheNextLockViewIsOfThatStyle() {
        // in the order of the pictures: lock_style_iseven, _isix, _mi, _lf, _hw
        int[] values = {R.integer.pref_value_lock_style_iseven, R.integer.pref_value_lock_style_isix,
                R.integer.pref_value_lock_style_ileftdown, R.integer.pref_value_lock_style_ilf, R.integer.pref_value_lock_style_ihw};
        Class<?>[] views = {IsEvenLockView.class, ISixLockView.class, WallpaperLockView.class, PagerLockView.class, IHwLockView.class};
        ThemeManager themes = ThemeManager.getInstance(RuntimeEnvironment.getApplication());
        // Paging to the last page and back to the first must leave exactly four page views in the
        // pager, as the assertion message states.
        ViewPager first = Robolectric.buildActivity(LockStyleSelectActivity.class).setup().get().findViewById(R.id.lock_style_gallery);
        first.setCurrentItem(4);
        first.setCurrentItem(0);
        assertEquals("pages 0 to 3, none left over", 4, first.getChildCount());
        int stored = 0; // with none stored the pager starts on the first style
        for (int page = views.length - 1; page >= 0; page--) {
            // Each round starts with a dynamic theme selected, so the null check after the click
            // shows that selecting a style cleared it.
            themes.selectTheme(themes.getUnavailableThemes().get(0));
            LockStyleSelectActivity activity = Robolectric.buildActivity(LockStyleSelectActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.lock_style_gallery);
            assertEquals(stored, pager.getCurrentItem());
            pager.setCurrentItem(page);
            // Cleared so the next started service is the one sent by the select click.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

            activity.findViewById(R.id.btn_select).performClick();

            // The stored preference must equal the integer resource for the page, read with a -1
            // default so a missing value fails.
            assertEquals(PrefUtils.getIntegerRes(values[page]), PrefUtils.getInt(R.string.pref_key_lock_style_i, -1));
            assertNull(themes.getCurrentDynamicTheme());
            assertEquals("com.peltatec.lock.action_lock",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
            assertEquals(views[page], LockScreenUtils.createLockView(RuntimeEnvironment.getApplication()).getClass());
            // The next round's new activity must open on this page.
            stored = page;
        }
    }
}
