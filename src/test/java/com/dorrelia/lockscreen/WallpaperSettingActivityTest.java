/*
 * Checks the wallpaper setting screen's three modes: app wallpapers, a system picture picked
 * through the content chooser, and a picked picture that is then cropped. Each test sets
 * preferences, starts a fresh activity and drives its items by clicks. It answers the started
 * activities and permission requests through Robolectric's shadows, then reads the stored mode and
 * path back through the preference helper. The read permission must be granted before pick runs,
 * because without it the tap asks for permission instead of opening the picker, as the last test
 * shows.
 */
package com.dorrelia.lockscreen;

import static com.dorrelia.lockscreen.WallpaperTestSupport.assertLiveWallpaperTold;
import static com.dorrelia.lockscreen.WallpaperTestSupport.assertNear;
import static com.dorrelia.lockscreen.WallpaperTestSupport.centre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.peltatec.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WallpaperSettingActivity start() {
        return Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
    }

    /**
     * Reads the mode as stored; the tests compare it with the integer resources for the app,
     * system and crop modes.
     */
    private static int storedMode() {
        return PrefUtils.getInt(R.string.pref_key_wp_mode_i, 0);
    }

    /** Picks the file through the picker that tapping the item opened. */
    private static void pick(Activity activity, int item, File file) {
        // Tapping the item is expected to start the chooser for a result; if it started nothing,
        // the next line fails on a null request.
        activity.findViewById(item).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The answer carries a file Uri, so the activity has to accept file Uris from the chooser,
        // not only content Uris.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void ticksFollowTheStoredModeAndTheAppItemLeadsToTheGallery() {
        int[] modes = {R.integer.pref_value_wp_mode_app, R.integer.pref_value_wp_mode_system, R.integer.pref_value_wp_mode_crop};
        int[] ticks = {R.id.tick_app_wallpaper, R.id.tick_sys_wallpaper, R.id.tick_sys_wallpaper_crop};
        WallpaperSettingActivity activity = null;
        // Each pass stores one mode and starts a new activity, so the ticks show what the activity
        // read at start. Only the tick at the mode's own index is visible: for m = 2 (crop) only
        // tick_sys_wallpaper_crop is, and the other two are GONE.
        for (int m = 0; m < modes.length; m++) {
            PrefUtils.putIntRes(R.string.pref_key_wp_mode_i, modes[m]);
            activity = start();
            for (int t = 0; t < ticks.length; t++) {
                assertEquals(t == m ? View.VISIBLE : View.GONE, activity.findViewById(ticks[t]).getVisibility());
            }
        }

        // The first tap on the app item switches to app wallpapers, the next opens the chooser.
        activity.findViewById(R.id.item_app_wallpaper).performClick();
        // The activity left by the loop was started in crop mode, so this first tap switches from
        // crop to app mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick_app_wallpaper).getVisibility());
        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app), storedMode());
        // Null here proves the first tap only changed the mode; the gallery is started by the
        // second tap alone.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.item_app_wallpaper).performClick();
        assertEquals(Wallpaper3DGalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPickStoresModeAndPath() throws Exception {
        // Granted before the activity starts, so the tap opens the chooser at once instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WallpaperSettingActivity activity = start();
        // A small one-colour JPEG under the app's files directory serves as the picture the user
        // picks.
        File picked = WallpaperTestSupport.write(new File(app.getFilesDir(), "DCIM/blue.jpg"), 0xff2244cc, 60, 90);
        pick(activity, R.id.item_sys_wallpaper, picked);

        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_system), storedMode());
        // The stored path is the absolute path of the file the chooser's Uri named.
        assertEquals(picked.getAbsolutePath(), PrefUtils.getString(R.string.pref_key_wp_path_s, (String) null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick_sys_wallpaper).getVisibility());
        assertLiveWallpaperTold();
    }

    @Test
    public void cropItemSendsTheCropIntentAndItsResultStoresTheCroppedFile() throws Exception {
        // The crop needs mounted external storage; without it the crop item only shows the SD card
        // toast, as the last test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WallpaperSettingActivity activity = start();
        File picked = WallpaperTestSupport.write(new File(app.getFilesDir(), "DCIM/blue.jpg"), 0xff2244cc, 60, 90);
        pick(activity, R.id.item_sys_wallpaper_crop, picked);

        // After the pick, the activity starts a second activity for a result: the crop, on the
        // picked file.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop app writes its picture where the intent asks, and answers with it.
        Uri output = crop.getParcelableExtra("output");
        // The cropped picture has another colour and size than the picked one, so the checks below
        // can tell which file was stored and drawn.
        File cropped = WallpaperTestSupport.write(new File(output.getPath()), 0xff22aa44, 32, 47);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_crop), storedMode());
        assertEquals(cropped.getAbsolutePath(), PrefUtils.getString(R.string.pref_key_wp_path_s, (String) null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick_sys_wallpaper_crop).getVisibility());
        // loadWallpaperBitmap reads the stored picture back; a centre near the crop's colour
        // proves the cropped file, not the picked one, is what gets drawn, within JPEG's small
        // colour shift.
        assertNear(0xff22aa44, centre(LockScreenUtils.loadWallpaperBitmap(app)));
        assertLiveWallpaperTold();

        // A crop app that writes elsewhere answers with its own file, and that one is stored.
        File elsewhere = WallpaperTestSupport.write(new File(app.getFilesDir(), "Crops/red.jpg"), 0xffcc2222, 32, 47);
        // The same crop request answered with a file outside the requested output replaces the
        // stored path with that file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elsewhere)));
        assertEquals(elsewhere.getAbsolutePath(), PrefUtils.getString(R.string.pref_key_wp_path_s, (String) null));
    }

    @Test
    public void pickingWithoutStorageOrPermissionTellsTheUserAndStoresNothing() {
        WallpaperSettingActivity activity = start();
        activity.findViewById(R.id.item_sys_wallpaper).performClick();
        // With no permission yet, the tap asks for it; the test answers that request as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is answered with a dialog shown to the user.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // External storage is not mounted: the crop has nowhere to write.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clearNextStartedActivities();
        // The permission is granted now, so only the unmounted storage stands in the way of the
        // crop.
        activity.findViewById(R.id.item_sys_wallpaper_crop).performClick();
        assertEquals("Please check the SD Card!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The mode is still app, so neither the denied pick nor the blocked crop stored anything.
        assertEquals(PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app), storedMode());
    }
}
