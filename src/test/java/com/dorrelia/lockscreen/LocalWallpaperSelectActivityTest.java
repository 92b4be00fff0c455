/*
 * Exercises LocalWallpaperSelectActivity under Robolectric: choosing a bundled wallpaper in its
 * ViewPager, the one-time drag tip, and adding a wallpaper from the system picker with the storage
 * permission granted, refused, or with a URI that reads nothing. Results are read back from stored
 * preferences and from what the next lock screen draws, through WallpaperTestSupport helpers; each
 * test starts from fresh app state, which the first assertion relies on.
 */
package com.dorrelia.lockscreen;

import static com.dorrelia.lockscreen.WallpaperTestSupport.assertLiveWallpaperTold;
import static com.dorrelia.lockscreen.WallpaperTestSupport.assertNear;
import static com.dorrelia.lockscreen.WallpaperTestSupport.bundled;
import static com.dorrelia.lockscreen.WallpaperTestSupport.centre;
import static com.dorrelia.lockscreen.WallpaperTestSupport.drawnCentre;
import static com.dorrelia.lockscreen.WallpaperTestSupport.nextLockCentre;
import static com.dorrelia.lockscreen.WallpaperTestSupport.nextLockView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalWallpaperSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup takes the activity through create, start and resume, so its views are laid out and
     * clickable.
     */
    private LocalWallpaperSelectActivity start() {
        return Robolectric.buildActivity(LocalWallpaperSelectActivity.class).setup().get();
    }

    @Test
    public void aFreshInstallLocksOnBundledWallpaper0AndSelectStoresAppModeAndIndexThatTheNextLockDraws() {
        // Checked before the activity opens, so it shows the default with nothing stored.
        assertEquals(bundled(0), drawnCentre(nextLockView()));

        LocalWallpaperSelectActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.wallpaper_gallery);
        // Jumping to item 4 and back to 0 checks that the pager drops the pages it built around
        // item 4; 4 is the child count the message names.
        pager.setCurrentItem(4);
        pager.setCurrentItem(0);
        assertEquals("pages 0 to 3, none left over", 4, pager.getChildCount());
        pager.setCurrentItem(4);
        activity.findViewById(R.id.btn_select).performClick();

        // getInt's second argument is the default; the stored index 4 differs from it, so it must
        // really have been written.
        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app), PrefUtils.getInt(R.string.pref_key_wp_mode_i, 0));
        assertEquals(4, PrefUtils.getInt(R.string.pref_key_wp_index_i, 0));
        assertEquals(bundled(4), nextLockCentre());
    }

    @Test
    public void dragTipHidesOnTapAndStaysHidden() {
        View tip = start().findViewById(R.id.drag_left_right_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());

        // A second activity instance still hides the tip, so the hidden state is kept outside the
        // activity.
        assertEquals(View.GONE, start().findViewById(R.id.drag_left_right_tips).getVisibility());
    }

    @Test
    public void addWithPermissionMakesThePickedImageTheWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Runs AsyncTask background work inline on the calling thread, so it finishes while the
        // result is handled, and idleMainLooper below then delivers its completion on the main
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalWallpaperSelectActivity activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        // The pick is started for a result, so receiveResult below can answer this exact intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 1280 x 1880 image in one solid colour, so the centre pixel of any scaled copy can be
        // compared with it.
        File picked = WallpaperTestSupport.write(new File(app.getFilesDir(), "DCIM/red.jpg"), 0xffcc2222, 1280, 1880);
        long pickedSize = picked.length();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_system), PrefUtils.getInt(R.string.pref_key_wp_mode_i, 0));
        Bitmap wallpaper = LockScreenUtils.loadWallpaperBitmap(app);
        assertNear(0xffcc2222, centre(wallpaper));
        // Compressed to about the screen; the user's own file is left as it was.
        assertTrue(wallpaper.getWidth() < 1280);
        assertEquals(pickedSize, picked.length());
        assertLiveWallpaperTold();
    }

    @Test
    public void addWithRefusedPermissionShowsTheDialogWhoseRightButtonOpensAppSettings() {
        LocalWallpaperSelectActivity activity = start();
        activity.findViewById(R.id.btn_add).performClick();
        // The system's permission prompt opens, not the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Robolectric records the permission request; its request code is fed back so the activity
        // treats the reply as its own.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Delivers a denial for that request, as the system would after the user refuses.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.storage_permission_tips),
                ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_right_btn).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is package: plus the app's own package name, which opens that app's page in the
        // system settings.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void pickThatIsNoReadableFileSaysSetFailedAndKeepsTheWallpaper() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LocalWallpaperSelectActivity activity = start();
        // One file URI to a missing file and one media content URI that reads no file here; both
        // must fail the same way.
        for (String uri : new String[]{"file:///sdcard/DCIM/gone.jpg", "content://media/external/images/media/7"}) {
            activity.findViewById(R.id.btn_add).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Cleared each round so the toast checked below is this round's.
            ShadowToast.reset();
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
            ShadowLooper.idleMainLooper();

            assertEquals("Set failed", ShadowToast.getTextOfLatestToast());
            // 0 is the default getInt returns, so nothing was stored for the wallpaper mode.
            assertEquals(0, PrefUtils.getInt(R.string.pref_key_wp_mode_i, 0));
        }
    }
}
