/*
 * Drives the settings, ring and tips screens under Robolectric and checks each action three ways:
 * the value stored through PrefUtils, the intent sent to LockService or another activity, and what
 * a newly made lock view then shows. Services started during setup are cleared first, so
 * nextStartedService yields the action's own intent. One test moves the process-wide default time
 * zone, and the @After hook puts it back so later tests are not affected.
 */
package com.dorrelia.lockscreen;

import static com.dorrelia.lockscreen.WallpaperTestSupport.nextLockView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Pops the oldest service intent not yet handed out; it gives null when none is left, which
     * the tips test relies on.
     */
    private static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Picks the row-th option of the time format dialog, 0 for 12 hour and 1 for 24 hour, and
     * reads the hour the lock view then shows.
     */
    private static String lockHourAfterChoosing(SettingActivity activity, int row) {
        activity.findViewById(R.id.item_time_format).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the rows alternate with divider lines
        ((ViewGroup) dialog.findViewById(R.id.item_layout)).getChildAt(row * 2).performClick();
        assertFalse(dialog.isShowing());
        return ((TextView) nextLockView().findViewById(R.id.keyguard_time_hour)).getText().toString();
    }

    @Test
    public void lockSwitchStoresItsValueAndSendsTheKeyguardActionToLockService() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Setup may start services too; clearing them leaves only the switch's intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        activity.findViewById(R.id.switch_lock_enable).performClick();
        // Read with default true, so only a stored false passes: turning the lock off asks
        // LockService to enable the system keyguard.
        assertFalse(PrefUtils.getBoolean(R.string.pref_key_lock_enable_b, true));
        Intent service = nextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.peltatec.lock.action_enable_sys_keyguard", service.getAction());

        activity.findViewById(R.id.switch_lock_enable).performClick();
        // The second click stores true, checked with default false, and sends the disable action.
        assertTrue(PrefUtils.getBoolean(R.string.pref_key_lock_enable_b, false));
        assertEquals("com.peltatec.lock.action_disable_sys_keyguard", nextStartedService().getAction());
    }

    @Test
    public void timeFormatDialogStoresTheFormatThatTheLockClockShows() {
        // A local hour of 15 (or 16, should the hour turn meanwhile) reads differently in 12 and 24 h.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // offset ranges from 15 - 23 = -8 to 15; only 15 exceeds the largest zone offset of +14,
        // so it becomes -9, the same clock hour a day earlier. At 03 UTC the zone is GMT+12, at 00
        // UTC it is GMT-9, and %+d keeps the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.time_format_tv);
        assertEquals("12 Hour", label.getText().toString());
        // 12 hour shows the afternoon hour as 3 or 4, with no leading zero.
        assertTrue("a fresh install's lock", ((TextView) nextLockView().findViewById(R.id.keyguard_time_hour)).getText().toString().matches("[34]"));

        // 24 hour shows 15 or 16; each choice is stored as its row index and mirrored on the
        // label.
        assertTrue(lockHourAfterChoosing(activity, 1).matches("1[56]"));
        assertEquals(1, PrefUtils.getInt(R.string.pref_key_time_format_i, -1));
        assertEquals("24 Hour", label.getText().toString());

        assertTrue(lockHourAfterChoosing(activity, 0).matches("[34]"));
        assertEquals(0, PrefUtils.getInt(R.string.pref_key_time_format_i, -1));
        assertEquals("12 Hour", label.getText().toString());
    }

    @Test
    public void barAndRowsOpenSystemSecurityShareAndRate() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.item_close_sys_lock).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, which carries the share intent in EXTRA_INTENT; the
        // shared text ends with the app's package name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.dorrelia.lockscreen"));

        activity.findViewById(R.id.btn_rate).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The rate prompt opened from settings hides its exit button; rating opens the app's store
        // page, stores need_rate as false and dismisses the prompt.
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_exit).getVisibility());
        prompt.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.dorrelia.lockscreen", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(PrefUtils.getBoolean(R.string.pref_key_need_rate_b, true));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aTappedRingPlaysIsStoredTickedAndPlayedOnUnlock() {
        List<DataSource> played = new ArrayList<>();
        // Records every data source a player is given and reports a 100 ms length with no
        // preparation delay, so prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow so the first one's state can be checked after the screen is
        // destroyed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<UnlockRingSelectActivity> ringScreen = Robolectric.buildActivity(UnlockRingSelectActivity.class).setup();
        UnlockRingSelectActivity activity = ringScreen.get();
        ListView list = activity.findViewById(R.id.ring_listview);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        shadowOf(list).performItemClick(3);

        // Tapping row 3 previews its sound once, stores 3 and sends the lock action.
        assertEquals(1, played.size());
        assertEquals(3, PrefUtils.getInt(R.string.pref_key_unlock_ring_i, 0));
        // The shadow list lays out its rows only when told, so the ticks are read after this.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.selected_tick).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.selected_tick).getVisibility());
        assertEquals("com.peltatec.lock.action_lock", nextStartedService().getAction());

        // Unlocking a newly made lock view plays the stored ring: row 3 gives ring_03's resource
        // URI as the last source played.
        LockScreenUtils.createLockView(RuntimeEnvironment.getApplication()).onUnlockSuccess();
        assertEquals(DataSource.toDataSource("android.resource://com.dorrelia.lockscreen/" + R.raw.ring_03),
                played.get(played.size() - 1));
        ringScreen.destroy();
        // Destroying the screen leaves the first player created in the END state, that is,
        // released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void tipsLongerThan24AreRefusedAndShorterOnesShowOnTheLock() {
        UnlockTipsSettingActivity activity = Robolectric.buildActivity(UnlockTipsSettingActivity.class).setup().get();
        EditText tips = activity.findViewById(R.id.unlock_tips_et);
        assertEquals("slide to unlock", tips.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // 25 characters, one over the limit: nothing is stored and no service is started.
        tips.setText("1234567890123456789012345");
        activity.findViewById(R.id.btn_set).performClick();
        assertNull(PrefUtils.getString(R.string.pref_key_unlock_tips_s, null));
        assertNull(nextStartedService());

        // 10 characters pass: a Success toast, the stored text, a relock and the lock's slide
        // text.
        tips.setText("hello lock");
        activity.findViewById(R.id.btn_set).performClick();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("hello lock", PrefUtils.getString(R.string.pref_key_unlock_tips_s, null));
        assertEquals("com.peltatec.lock.action_lock", nextStartedService().getAction());
        assertEquals("hello lock", ((TextView) nextLockView().findViewById(R.id.slide_text_view)).getText().toString());
    }
}
