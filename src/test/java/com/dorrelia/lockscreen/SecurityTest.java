/*
 * Exercises choosing, changing and removing the passcode and the pattern. SecurityActivity routes
 * each choice to a setting screen with an operate_type extra, which the tests use as 0 for turning
 * security off, 1 for setting it and 2 for switching to the other kind. The setting screens are
 * driven with real touches, type on the passcode pad and draw across the pattern view, and
 * outcomes are read from the stored preferences, the tips text, shake animations and the vibrator.
 * Storing either secret clears the other, so at most one stays stored.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static <T extends Activity> T open(Class<T> cls, int operateType) {
        // The screens read the operate_type extra from their start intent, so it must be present
        // when the activity is set up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("operate_type", operateType);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String password() {
        // A null default means assertNull checks that no passcode is stored.
        return PrefUtils.getString(R.string.pref_key_security_password_s, null);
    }

    private static String pattern() {
        return PrefUtils.getString(R.string.pref_key_security_pattern_s, null);
    }

    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.curr_tips)).getText().toString();
    }

    /** Taps the pad's keys (x for Delete) at their centres in the window, each key shown whole. */
    private static void type(Activity activity, String keys) {
        View root = activity.getWindow().getDecorView();
        for (char key : keys.toCharArray()) {
            // Digit keys are found by their tag, the digit's value, and Delete by -1; the int is
            // boxed and matched with equals, so '7' finds the key tagged 7.
            View view = activity.findViewById(R.id.password_view).findViewWithTag(key == 'x' ? -1 : key - '0');
            Rect shown = new Rect();
            // The key must be wholly visible: its visible rect must be as tall as the view, or a
            // tap at the centre might hit something else.
            assertTrue("key " + key, view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
            long time = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Down and up come at the same instant at the centre of the visible rect, in the
                // decor view's coordinates.
                root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, shown.exactCenterX(), shown.exactCenterY(), 0));
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Drags a finger through the points, numbered 0 to 8 row by row, of the activity's pattern view. */
    private static void draw(Activity activity, String points) {
        PatternView view = activity.findViewById(R.id.pattern_view);
        // Events go straight to the pattern view, so coordinates are local with no window offset.
        // For a 600 x 900 view, cell is 200 with a top margin of 150, so point 4 lands at 300 and
        // 450.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length(); i++) {
            // The loop runs once more than there are points; the last pass repeats the final point
            // as the up.
            int point = points.charAt(Math.min(i, points.length() - 1)) - '0';
            float x = (view.getWidth() - 3 * cell) / 2 + (point % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (point / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event carries the same time, so only the positions set the path.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
    }

    private static boolean shookAndVibrated(View shaken) {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Counts as shaken when any animation was started on the view and the vibrator ran for
        // exactly 30 ms.
        return !shadowOf(shaken).getAnimations().isEmpty() && shadowOf(vibrator).getMilliseconds() == 30;
    }

    private static void assertOpens(Activity activity, int itemId, Class<?> screen, int operateType) {
        activity.findViewById(itemId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A -1 default makes a missing extra fail the check.
        assertEquals(operateType, next.getIntExtra("operate_type", -1));
    }

    @Test
    public void securityTypeFollowsTheStoredSecretsAndRoutesThroughTheOldSecret() {
        SecurityActivity none = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // With no secret stored, only the None item is marked as selected.
        assertEquals(View.VISIBLE, none.findViewById(R.id.item_null_sel_tag).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.item_password_sel_tag).getVisibility());
        // With no secret, each kind opens its own setting screen to set it, and choosing None
        // opens nothing.
        assertOpens(none, R.id.item_password, PasswordSettingActivity.class, 1);
        assertOpens(none, R.id.item_pattern, PatternSettingActivity.class, 1);
        none.findViewById(R.id.item_null).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());

        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        SecurityActivity withPassword = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals(View.VISIBLE, withPassword.findViewById(R.id.item_password_sel_tag).getVisibility());
        assertEquals(View.GONE, withPassword.findViewById(R.id.item_null_sel_tag).getVisibility());
        // With a passcode stored, every choice first goes through PasswordSettingActivity to check
        // the old passcode: 0 to turn it off, 1 to change it and 2 to switch to a pattern.
        assertOpens(withPassword, R.id.item_null, PasswordSettingActivity.class, 0);
        assertOpens(withPassword, R.id.item_password, PasswordSettingActivity.class, 1);
        assertOpens(withPassword, R.id.item_pattern, PasswordSettingActivity.class, 2);

        PrefUtils.putString(R.string.pref_key_security_password_s, null);
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "048");
        SecurityActivity withPattern = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        assertEquals(View.VISIBLE, withPattern.findViewById(R.id.item_pattern_sel_tag).getVisibility());
        // Opening the screen with only a pattern stored writes security type 2.
        assertEquals(2, PrefUtils.getInt(R.string.pref_key_security_type_i, -1));
        assertOpens(withPattern, R.id.item_null, PatternSettingActivity.class, 0);
        assertOpens(withPattern, R.id.item_pattern, PatternSettingActivity.class, 1);
        assertOpens(withPattern, R.id.item_password, PatternSettingActivity.class, 2);
    }

    @Test
    public void aPasscodeConfirmedStoresItAndClearsThePatternAndAWrongConfirmationAsksAgain() {
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "048");
        PasswordSettingActivity activity = open(PasswordSettingActivity.class, 1);
        assertEquals("Choose a passcode", tips(activity));

        type(activity, "1234");
        assertEquals("Confirm your passcode", tips(activity));
        type(activity, "5678");
        // A confirmation that differs goes back to choosing, shakes the key index and stores
        // nothing.
        assertEquals("Choose a passcode", tips(activity));
        assertTrue(shookAndVibrated(activity.findViewById(R.id.password_key_index)));
        assertNull(password());

        // 129x30 types 1, 2, 9, Delete, 3, 0, leaving 1230, which is then confirmed.
        type(activity, "129x30");
        type(activity, "1230");
        assertEquals("1230", password());
        // Storing the passcode cleared the pattern stored at the start of the test.
        assertNull(pattern());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePasscodeOffChecksTheOldOneAndClearsBoth() {
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        PasswordSettingActivity activity = open(PasswordSettingActivity.class, 0);
        assertEquals("Enter your old passcode", tips(activity));

        type(activity, "1111");
        assertTrue(shookAndVibrated(activity.findViewById(R.id.password_key_index)));
        // A wrong old passcode shakes, keeps the stored one and leaves the screen open.
        assertEquals("1234", password());
        assertFalse(activity.isFinishing());

        type(activity, "1234");
        assertNull(password());
        assertNull(pattern());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPatternDrawnTwiceStoresItAndClearsThePasscodeAndAWrongSecondDrawingAsksAgain() {
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        PatternSettingActivity activity = open(PatternSettingActivity.class, 1);
        assertEquals("Draw a pattern", tips(activity));

        draw(activity, "048");
        assertEquals("Draw the pattern again", tips(activity));
        draw(activity, "012");
        // A second drawing that differs shows Try again, shakes the tips and leaves the passcode
        // in place.
        assertEquals("Try again", tips(activity));
        assertTrue(shookAndVibrated(activity.findViewById(R.id.curr_tips)));
        assertEquals("1234", password());

        draw(activity, "048");
        assertEquals("048", pattern());
        assertNull(password());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePatternOffChecksTheOldOneAndClearsBoth() {
        PrefUtils.putString(R.string.pref_key_security_pattern_s, "048");
        PatternSettingActivity activity = open(PatternSettingActivity.class, 0);
        assertEquals("Draw your saved pattern", tips(activity));

        // A wrong drawing of the saved pattern shakes the tips and keeps the pattern.
        draw(activity, "0123");
        assertTrue(shookAndVibrated(activity.findViewById(R.id.curr_tips)));
        assertEquals("048", pattern());

        draw(activity, "048");
        assertNull(pattern());
        assertNull(password());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingKindsChecksTheOldSecretBeforeTheNewOneIsSet() {
        PrefUtils.putString(R.string.pref_key_security_password_s, "1234");
        PasswordSettingActivity fromPasscode = open(PasswordSettingActivity.class, 2);
        type(fromPasscode, "4321");
        // A wrong old passcode starts no screen.
        assertNull(shadowOf(fromPasscode).getNextStartedActivity());
        type(fromPasscode, "1234");
        Intent next = shadowOf(fromPasscode).getNextStartedActivity();
        assertEquals(PatternSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(fromPasscode.isFinishing());

        // The intent the passcode screen started is used as is, so its extras decide that the
        // pattern screen sets a new pattern; two equal drawings store it and clear the passcode.
        PatternSettingActivity toPattern = Robolectric.buildActivity(PatternSettingActivity.class, next).setup().get();
        draw(toPattern, "246");
        draw(toPattern, "246");
        assertEquals("246", pattern());
        assertNull(password());

        // Switching away from a pattern checks the saved pattern before opening the passcode
        // screen.
        PatternSettingActivity fromPattern = open(PatternSettingActivity.class, 2);
        draw(fromPattern, "246");
        next = shadowOf(fromPattern).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PasswordSettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
