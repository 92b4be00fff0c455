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
        Class<?>[] views = {IsEvenLockView.class, ISixLockView.class, IHwLockView.class, PagerLockView.class, WallpaperLockView.class};
        ThemeManager themes = ThemeManager.getInstance(RuntimeEnvironment.getApplication());
        int stored = 0; // with none stored the pager starts on the first style
        for (int page = views.length - 1; page >= 0; page--) {
            themes.selectTheme(themes.getUnavailableThemes().get(0));
            LockStyleSelectActivity activity = Robolectric.buildActivity(LockStyleSelectActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.lock_style_gallery);
            assertEquals(stored, pager.getCurrentItem());
            pager.setCurrentItem(page);
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

            activity.findViewById(R.id.btn_select).performClick();

            assertEquals(page, PrefUtils.getInt(R.string.pref_key_lock_style_i, -1));
            assertNull(themes.getCurrentDynamicTheme());
            assertEquals("com.peltatec.lock.action_lock",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
            assertEquals(views[page], LockScreenUtils.createLockView(RuntimeEnvironment.getApplication()).getClass());
            stored = page;
        }
    }
}
