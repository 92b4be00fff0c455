/*
 * Checks MainActivity's menu and its rate prompt. Each menu click is followed by reading the
 * intent it started from the activity's shadow, and getNextStartedActivity consumes that intent,
 * so clicks must be checked one at a time. The rate prompt is a dialog whose Exit and Ignore
 * buttons depend on how it was opened: by a later launch, by back press or by the top bar rate
 * button. Launches within one test share preferences, so earlier launches and ignores change
 * whether a later launch shows the prompt.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import com.dorrelia.lockscreen.wallpaper.WallpaperLibraryActivity;
import com.peltatec.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected data string of the store intent, used both for the menu item and for the
     * prompt's rate button.
     */
    private static final String MARKET_PAGE = "market://details?id=com.dorrelia.lockscreen";

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog promptAfter500ms() {
        // The prompt appears only after a delay, so the looper runs 500 ms first; a latest dialog
        // that is no longer showing, such as one ignored on an earlier launch, counts as no
        // prompt.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Intent nextActivity(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheMenuAndStartsLockService() {
        MainActivity activity = launch();

        // The test application must be the app's own LockApplication, so its start-up code runs
        // before each test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LockApplication);
        assertTrue(activity.findViewById(R.id.item_preview).isShown());
        assertTrue(activity.findViewById(R.id.item_security_type).isShown());
        // Launching the menu must start LockService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void eachMenuItemOpensItsScreenOrIntent() {
        MainActivity activity = launch();
        // Cleared so the preview click's start is the next one recorded, not the start from
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        activity.findViewById(R.id.item_preview).performClick();
        // The preview item locks by sending the lock action to the service rather than opening an
        // activity.
        assertEquals("com.peltatec.lock.action_lock",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(SettingActivity.class.getName(), nextActivity(activity, R.id.item_setting).getComponent().getClassName());
        assertEquals(LocalWallpaperSelectActivity.class.getName(),
                nextActivity(activity, R.id.item_wallpaper_setting).getComponent().getClassName());
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextActivity(activity, R.id.item_live_wallpaper).getAction());
        assertEquals(LockStyleSelectActivity.class.getName(), nextActivity(activity, R.id.item_lock_style).getComponent().getClassName());
        assertEquals(SecurityActivity.class.getName(), nextActivity(activity, R.id.item_security_type).getComponent().getClassName());
        assertEquals(ThemeActivity.class.getName(), nextActivity(activity, R.id.item_theme).getComponent().getClassName());
        assertEquals(WallpaperLibraryActivity.class.getName(),
                nextActivity(activity, R.id.item_wallpaper_library).getComponent().getClassName());
        assertEquals(WallpaperSettingActivity.class.getName(),
                nextActivity(activity, R.id.item_wallpaper_source).getComponent().getClassName());
        assertEquals(PreviewActivity.class.getName(), nextActivity(activity, R.id.item_lock_preview).getComponent().getClassName());
        assertEquals(MARKET_PAGE, nextActivity(activity, R.id.item_rate).getDataString());
        // Read with a true default, so false here means the rate click stored false.
        assertFalse(PrefUtils.getBoolean(R.string.pref_key_need_rate_b, true));
        for (int shareId : new int[]{R.id.item_share, R.id.btn_share}) {
            Intent chooser = nextActivity(activity, shareId);
            // Share items start a chooser; the ACTION_SEND intent sits inside it as EXTRA_INTENT
            // and its text must end with the app's package name.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.dorrelia.lockscreen"));
        }
        // Feedback starts no activity here, and the menu must stay open.
        assertNull(nextActivity(activity, R.id.item_feedback));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratePromptShowsFromTheSecondLaunchUntilIgnoredThreeTimes() {
        launch();
        // No prompt on the first launch.
        assertNull("first launch", promptAfter500ms());

        for (int ignored = 0; ignored < 3; ignored++) {
            launch();
            Dialog prompt = promptAfter500ms();
            // A prompt on launch hides Exit and offers Ignore.
            assertEquals(View.GONE, prompt.findViewById(R.id.btn_exit).getVisibility());
            prompt.findViewById(R.id.btn_ignore).performClick();
            assertFalse(prompt.isShowing());
            // Each ignore adds one to the stored ignore count.
            assertEquals(ignored + 1, PrefUtils.getInt(R.string.pref_key_ignore_rate_count_i, 0));
        }

        launch();
        // With the count at 3 a launch no longer prompts.
        assertNull("after three ignores", promptAfter500ms());
    }

    @Test
    public void rateInThePromptOpensTheStorePageAndBackThenFinishes() {
        launch();
        // The second launch is kept as a controller so that its back press can be tested after
        // rating.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = promptAfter500ms();

        prompt.findViewById(R.id.btn_rate).performClick();

        assertEquals(MARKET_PAGE, shadowOf(second.get()).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());
        second.get().onBackPressed();
        // Once rated, back finishes the activity instead of showing the prompt again.
        assertTrue("no prompt once rated", second.get().isFinishing());
    }

    @Test
    public void backPressShowsThePromptWithExitWhileRatingIsNeeded() {
        MainActivity activity = launch();

        // While rating is still needed, back shows the prompt instead of finishing.
        activity.onBackPressed();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        // The back prompt offers Exit instead of Ignore, and Exit finishes the activity.
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_ignore).getVisibility());
        prompt.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topBarRateShowsThePromptWithExitHiddenEvenAfterThreeIgnores() {
        // Three ignores stop the launch prompt, but the top bar button must still open it, with
        // Ignore shown and Exit hidden.
        PrefUtils.putInt(R.string.pref_key_ignore_rate_count_i, 3);
        MainActivity activity = launch();

        activity.findViewById(R.id.btn_rate).performClick();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btn_ignore).getVisibility());
    }
}
