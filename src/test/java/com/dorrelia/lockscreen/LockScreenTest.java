/*
 * Drives the lock screen end to end under Robolectric. Each test stores preferences, asks
 * LockService to lock, and then feeds synthetic touch events to the lock view it finds among the
 * window manager's views. Started services are only recorded here, so startService builds one
 * LockService on first use and passes each captured start intent to its onStartCommand by hand.
 * Unlock feedback is read from the MediaPlayer shadows collected by the create listener and from
 * the shadow vibrator, and lock resets both so that each style in a loop is judged on its own. The
 * drag, tap and draw helpers turn view positions into window coordinates, and settle advances the
 * clock while drawing so that paged views finish scrolling.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.LockSounds;
import com.peltatec.lockscreenbase.view.IHwLockView;
import com.peltatec.lockscreenbase.view.ISixLockView;
import com.peltatec.lockscreenbase.view.IsEvenLockView;
import com.peltatec.lockscreenbase.view.LockViewBase;
import com.peltatec.lockscreenbase.view.PagerLockView;
import com.peltatec.lockscreenbase.view.WallpaperLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Locks and unlocks as the user does, from LockService (and in PreviewActivity), on each of the
 * five lock styles.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * STYLES and STYLE_VIEWS are parallel arrays: the style stored from index i must produce a
     * lock view of exactly the class at index i, which the preview test checks with assertSame, so
     * both arrays must be reordered together.
     */
    private static final int[] STYLES = {R.integer.pref_value_lock_style_iseven, R.integer.pref_value_lock_style_isix,
            R.integer.pref_value_lock_style_ihw, R.integer.pref_value_lock_style_ilf, R.integer.pref_value_lock_style_ileftdown};
    private static final Class<?>[] STYLE_VIEWS = {IsEvenLockView.class, ISixLockView.class, IHwLockView.class,
            PagerLockView.class, WallpaperLockView.class};
    /**
     * chooseRing stores ring index 5 in the preference and registers media info for this
     * resource's URI, so the index used here and the stored index must refer to the same entry.
     */
    private static final int RING = LockScreenUtils.ringtoneIds[5];

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test adds its shadow here; lock clears the list so that
     * assertUnlockFeedback counts only the players the unlock itself creates.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Created on the first startService call of a test and reused after that, so later start
     * intents reach the same instance and its receivers and state carry over between steps.
     */
    private LockService service;

    @Before
    public void chooseRing() {
        // ShadowMediaPlayer only accepts a data source it has media info for, so the ring's
        // resource URI is registered with a 60000 ms duration before any player is created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + RING),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // as the ring list stores a chosen ring
        PrefUtils.putInt(R.string.pref_key_unlock_ring_i, 5);
        // LockSounds is pointed directly at the same resource, so the player the unlock creates
        // uses the data source registered above.
        LockSounds.setUnlockSoundRes(RING);
    }

    @Test
    public void previewMenuLocksWithTheSavedStyle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < STYLES.length; i++) {
            PrefUtils.putIntRes(R.string.pref_key_lock_style_i, STYLES[i]);
            // Clearing first makes getNextStartedService return the start sent by this click, not
            // the one MainActivity sent at launch or the one from the previous loop.
            shadowOf(app).clearStartedServices();
            main.findViewById(R.id.item_preview).performClick();
            // The recorded intent is run on the shared service by hand; without this no lock view
            // would be added.
            startService(shadowOf(app).getNextStartedService());
            LockViewBase view = lockView();
            // assertSame on the class rejects subclasses, so each style must map to exactly its
            // listed view type.
            assertSame(STYLE_VIEWS[i], view.getClass());
            assertTrue(view.isShown());
        }
    }

    @Test
    public void swipeUnlocksEveryStyleWithTheRingAndVibration() {
        for (int style : STYLES) {
            swipe(lock(style));
            // Null means no LockViewBase is left among the window manager's views, so the swipe
            // alone removed the lock when no code is stored.
            assertNull(lockView());
            assertUnlockFeedback();
        }
    }

    @Test
    public void passcodeUnlocksEveryStyleAndAWrongOneShakes() {
        // With a stored passcode the swipe only pages to the code pad, and the lock stays until a
        // code is typed.
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        for (int style : STYLES) {
            LockViewBase view = lock(style);
            swipe(view);
            // The wrong code 1111 must shake the key index view and keep the lock; the stored 1234
            // must then unlock.
            assertWrongShakesAndRightUnlocks(view, view.findViewById(R.id.password_key_index),
                    () -> press(view, "1", "1", "1", "1"), () -> press(view, "1", "2", "3", "4"));
        }
    }

    @Test
    public void patternUnlocksEveryStyleAndAWrongOneShakes() {
        // Points are numbered 0 to 8 row by row, so 01258 is the top row left to right and then
        // down the right column, which is what the right drawing below traces.
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "01258");
        for (int style : STYLES) {
            LockViewBase view = lock(style);
            swipe(view);
            View pattern = view.findViewById(R.id.page_pattern_view);
            assertWrongShakesAndRightUnlocks(view, pattern, () -> {
                // Points 0, 3 and 6 run down the left column, a wrong pattern, and besides shaking
                // it must bring up the tips view.
                draw(view, pattern, 0, 3, 6);
                assertTrue(view.findViewById(R.id.page_pattern_tips).isShown());
            }, () -> draw(view, pattern, 0, 1, 2, 5, 8));
        }
    }

    @Test
    public void cameraDragOpensTheCameraOnEveryStyle() {
        for (int style : STYLES) {
            LockViewBase view = lock(style);
            // Dragging the camera button straight up by the full view height opens the camera;
            // with no code stored the lock is removed at once.
            dragCamera(view, view.getHeight());
            assertNull(lockView());
            Intent camera = shadowOf(app).getNextStartedActivity();
            assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        }
    }

    @Test
    public void screenOffLocksAndScreenOnShowsTheLockAfterSystemReceiverStartsTheService() {
        // The boot broadcast reaches the app's receiver only once the main looper runs, and that
        // receiver must ask for LockService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        startService(started);
        // Starting the service by itself adds no lock view.
        assertNull(lockView());

        screenOff();
        // Screen off adds the lock view to the window but keeps it hidden; screen on then makes it
        // shown.
        assertFalse(lockView().isShown());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(lockView().isShown());
    }

    @Test
    public void screenOffAddsNoLockWhenTheLockIsOffNorDuringACall() {
        startService(new Intent(app, LockService.class));
        // Switching the lock off makes LockService request another start, which the next line runs
        // so the service picks up the setting.
        LockService.setSystemKeyguard(app, false);
        startService(shadowOf(app).getNextStartedService());
        screenOff();
        assertNull(lockView());

        LockService.setSystemKeyguard(app, true);
        startService(shadowOf(app).getNextStartedService());
        // The shadow call state is set and the phone state broadcast sent, so a ringing call
        // suppresses the lock on screen off.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        screenOff();
        assertNull(lockView());

        setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call returns to idle the looper is run five seconds ahead before the next
        // screen off, and only then is a lock view expected.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screenOff();
        assertNotNull(lockView());
    }

    @Test
    public void previewActivityShowsTheLockAndFinishesOnUnlock() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // PreviewActivity puts the lock view as the first child of the content frame rather than
        // in a separate window.
        View view = ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof LockViewBase && view.isShown());
        swipe(view);
        // In the preview an unlock finishes the activity instead of removing a window view.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void everyStyleKeepsItsClockThroughPauseAndResumeAndLetsItGoWhenThePreviewEnds() {
        // The clock registers a receiver for the time tick; counting receivers for this intent
        // tells whether it is registered and how often.
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        for (int style : STYLES) {
            PrefUtils.putIntRes(R.string.pref_key_lock_style_i, style);
            ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
            LockViewBase view = (LockViewBase) ((ViewGroup) preview.get().findViewById(android.R.id.content)).getChildAt(0);
            // One pause followed by two resumes must leave exactly one tick receiver, so a
            // repeated resume must not register again and pause must not leave a stale one behind.
            view.onPause();
            view.onResume();
            view.onResume();
            assertEquals(1, shadowOf(app).getReceiversForIntent(tick).size());
            // Taking the activity through pause, stop and destroy must unregister the tick
            // receiver for every style.
            preview.pause().stop().destroy();
            assertTrue(shadowOf(app).getReceiversForIntent(tick).isEmpty());
        }
    }

    @Test
    public void cameraDragShortOfNineTenthsStaysAndWithACodeOpensTheCameraAfterTheCode() {
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        for (int style : STYLES) {
            LockViewBase view = lock(style);
            View passcode = view.findViewById(R.id.password_view);
            // A drag of 80% of the view height falls short of the nine tenths threshold, so
            // neither the passcode page nor any vibration may follow.
            dragCamera(view, view.getHeight() * 8 / 10);
            assertFalse(shows(passcode));
            assertEquals(0, vibrator().getMilliseconds());
            // A full-height drag passes the threshold; with a passcode stored it shows the code
            // pad with a 50 ms buzz and starts no camera yet.
            dragCamera(view, view.getHeight());
            assertTrue(shows(passcode));
            assertEquals(50, vibrator().getMilliseconds());
            assertNull(shadowOf(app).getNextStartedActivity());
            press(view, "1", "2", "3", "4");
            assertNull(lockView());
            // The camera activity starts only after the right code has removed the lock.
            assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void deleteTakesBackADigitAndCancelGoesBackToTheClock() {
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        for (int style : STYLES) {
            LockViewBase view = lock(style);
            View passcode = view.findViewById(R.id.password_view);
            swipe(view);
            // Cancel pages back to the clock; settle lets the pager come to rest so that shows
            // reflects the final page.
            tap(view, view.findViewById(R.id.page_code_cancel));
            settle(view);
            assertFalse(shows(passcode));
            swipe(view);
            assertTrue(shows(passcode));
            // Typing 1, 2, 9, Delete, 3, 4 leaves 1234, so Delete must remove exactly the last
            // digit.
            press(view, "1", "2", "9", app.getString(R.string.lock_key_delete), "3", "4");
            assertNull(lockView());
        }
    }

    @Test
    public void unlockIsSilentWithSoundAndVibrationSwitchedOff() {
        // With both switches off an unlock must create no media player and leave the vibrator at 0
        // ms.
        PrefUtils.putBoolean(R.string.pref_key_unlock_sound_b, false);
        PrefUtils.putBoolean(R.string.pref_key_unlock_vibrate_b, false);
        for (int style : STYLES) {
            swipe(lock(style));
            assertNull(lockView());
            assertTrue(players.isEmpty());
            assertEquals(0, vibrator().getMilliseconds());
        }
    }

    private void setCallState(int state) {
        // The shadow's call state is changed first and the broadcast sent after, so receivers
        // reading TelephonyManager on the broadcast see the new state.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Running the main looper delivers the broadcast before the test checks the window.
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(View view) {
        // isShown only checks visibility up the parent chain, while getGlobalVisibleRect is false
        // when no part lies within the visible area, so a page scrolled off screen counts as not
        // shown.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private void startService(Intent intent) {
        if (service == null) {
            // Only create is called on the controller; every start, including the first, goes
            // through onStartCommand below.
            service = Robolectric.buildService(LockService.class, intent).create().get();
        }
        // Cleared before the command runs, so starts the command itself requests, as after
        // setSystemKeyguard, stay recorded for the caller.
        shadowOf(app).clearStartedServices();
        // Flags 0 and start id 1 are passed on every call; the service is never stopped between
        // calls.
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    private LockViewBase lock(int style) {
        PrefUtils.putIntRes(R.string.pref_key_lock_style_i, style);
        // lockScreen only records a service start, which is then run on the shared service so that
        // the lock view is added.
        LockService.lockScreen(app);
        startService(shadowOf(app).getNextStartedService());
        // Feedback is reset after locking so that only what the following unlock does is counted.
        players.clear();
        ShadowVibrator.reset();
        return lockView();
    }

    /** The lock view in the window; a new lock replaces the one before. */
    private LockViewBase lockView() {
        // The window manager shadow lists every view added through it; the lock view is one of
        // them.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        LockViewBase found = null;
        for (View view : windows.getViews()) {
            if (view instanceof LockViewBase) {
                // Fails when two lock views are present, which enforces that a new lock replaces
                // the one before.
                assertNull(found);
                found = (LockViewBase) view;
            }
        }
        return found;
    }

    private ShadowVibrator vibrator() {
        return Shadow.extract(app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** The wrong code shakes the code view with a long buzz and keeps the lock; the right one unlocks. */
    private void assertWrongShakesAndRightUnlocks(LockViewBase view, View code, Runnable wrong, Runnable right) {
        wrong.run();
        // The same view instance must still be in the window after a wrong entry, not a rebuilt
        // lock.
        assertSame(view, lockView());
        // Any animation started on the code view counts as the shake.
        assertFalse(shadowOf(code).getAnimations().isEmpty());
        // A wrong entry buzzes for 200 ms, longer than the 30 ms unlock buzz checked in
        // assertUnlockFeedback.
        assertEquals(200, vibrator().getMilliseconds());
        right.run();
        assertNull(lockView());
        assertUnlockFeedback();
    }

    private void assertUnlockFeedback() {
        // Exactly one player must exist and be started, and the vibrator must show the 30 ms
        // unlock buzz.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(30, vibrator().getMilliseconds());
    }

    /** Pages the clock away: right on the pager styles, down on the wallpaper style. */
    private static void swipe(View view) {
        // For a 1080 x 1920 view the pager drag runs from x 216 to x 972 at y 960, and the
        // wallpaper drag from y 384 to y 1536 at x 540.
        int w = view.getWidth(), h = view.getHeight();
        if (view instanceof WallpaperLockView) {
            drag(view, w / 2, h / 5, w / 2, h * 4 / 5);
        } else {
            drag(view, w / 5, h / 2, w * 9 / 10, h / 2);
        }
        // Settling after the drag lets the paging animation finish before the caller looks at
        // pages or windows.
        settle(view);
    }

    /** Draws the frames of the next second, as the screen does, so that the pages come to rest. */
    private static void settle(View view) {
        // The bitmap matches the view's size, so the view must already be laid out with a non-zero
        // size or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms make 1000 ms; drawing after each step passes through the child
        // views, giving scrolling containers each frame in turn.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            view.draw(canvas);
        }
    }

    private static void dragCamera(View root, int distance) {
        // The drag starts at the centre of the camera button in window coordinates.
        int[] at = centre(root.findViewById(R.id.btn_camera), 0.5f, 0.5f);
        drag(root, at[0], at[1], at[0], at[1] - distance);
        settle(root);
    }

    /** Taps the keys of the passcode pad where they show. */
    private static void press(View root, String... keys) {
        for (String key : keys) {
            // find returns the first TextView under the passcode view whose text equals the key;
            // when no key matches it returns null and centre then throws.
            tap(root, find(root.findViewById(R.id.password_view), key));
        }
    }

    private static void tap(View root, View target) {
        // A tap is a drag of length zero: down, ten moves on the same point and an up 220 ms
        // later.
        int[] at = centre(target, 0.5f, 0.5f);
        drag(root, at[0], at[1], at[0], at[1]);
    }

    /** Draws through the 3 x 3 points of the pattern, numbered row by row. */
    private static void draw(View root, View pattern, int... points) {
        // The pattern grid is a square of the view's shorter side, centred in the view. For a 900
        // x 1200 view, cell is 300, left 0 and top 150, so point 5, in column 2 and row 1, lands
        // at 750 and 600 from the view's origin.
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        float left = (pattern.getWidth() - 3 * cell) / 2, top = (pattern.getHeight() - 3 * cell) / 2;
        int[] origin = centre(pattern, 0, 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs once more than there are points; the last pass repeats the final point as
        // ACTION_UP.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and move on in 50 ms steps, so the pattern sees one
            // continuous gesture.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    origin[0] + left + (p % 3 + 0.5f) * cell, origin[1] + top + (p / 3 + 0.5f) * cell, 0));
        }
        // Running the looper lets checks and animations the pattern queued on release happen
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The window point at the given fractions of the view's width and height. */
    private static int[] centre(View view, float fx, float fy) {
        int[] at = new int[2];
        // The window location is offset by the fractions of width and height; the cast truncates,
        // so 0.5 of a 101 px width adds 50.
        view.getLocationInWindow(at);
        at[0] += (int) (view.getWidth() * fx);
        at[1] += (int) (view.getHeight() * fy);
        return at;
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so the match holds whether getText returns a
        // String or a styled CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth first in child order, so of two views with the same text the earlier
        // one wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // One down, ten moves at each tenth of the way 20 ms apart, then an up at the end point
        // 220 ms after the down.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // Running the main looper delivers anything the touch handling posted, such as window
        // removal or vibration.
        ShadowLooper.idleMainLooper();
    }
}
