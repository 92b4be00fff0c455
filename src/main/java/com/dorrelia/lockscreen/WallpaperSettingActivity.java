/*
 * Lets the user choose where the lock screen wallpaper comes from: a bundled app wallpaper, an
 * image picked from the gallery, or a picked image cropped to a screen-sized frame. The choice is
 * stored as a mode and, for picked images, a file path in preferences, which loadWallpaperBitmap
 * reads later. Picking goes through ACTION_GET_CONTENT with request code 1. In crop mode the
 * result is passed on to a crop activity with request code 2, which writes its output to cropUri.
 * After a successful pick or crop, the screen broadcasts a live wallpaper update and clears any
 * dynamic theme; both picks first request storage permission with code 3.
 */
package com.dorrelia.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.storage.UriPathResolver;
import com.peltatec.common.storage.StorageUtils;
import com.peltatec.common.utils.permission.PermissionUtils;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.dialog.PermissionDialogHelper;
import com.peltatec.uilib.log.Logger;

import java.io.File;
import java.util.List;

public class WallpaperSettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Output file for the crop step. It stays null when no storage volume was found, and onClick
     * then refuses crop mode.
     */
    private Uri cropUri;

    /**
     * 1 means the picked image is used directly, and 2 means it is cropped first. onActivityResult
     * reads it for request code 1, so it must be set before pickImage runs.
     */
    private int pickMode = 1;

    /**
     * Folder that holds the crop output, on the first storage volume.
     */
    private String cropPath = null;

    /**
     * In-memory copy of the stored wallpaper mode. onClick compares against it to decide between
     * switching to app mode and opening the bundled gallery.
     */
    private int wallpaperMode;

    private View appTick;

    private View sysTick;

    private View cropTick;

    private View appItem;

    private View sysItem;

    private View cropItem;

    /**
     * Stores crop mode and the path only if the file exists. A missing file shows a failure toast
     * and leaves preferences unchanged.
     */
    private void applyCropWallpaper(String path) {
        if (new File(path).exists()) {
            PrefUtils.putIntRes(R.string.pref_key_wp_mode_i,
                R.integer.pref_value_wp_mode_crop);
            PrefUtils.putString(R.string.pref_key_wp_path_s, path);

            Toast.makeText(getApplicationContext(), "Set success",
                Toast.LENGTH_SHORT).show();

            // updateModeViews stores the mode again and moves the tick to the crop row.
            wallpaperMode = PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_crop);
            updateModeViews(wallpaperMode);

            // The broadcast tells the live wallpaper to reload. Clearing the dynamic theme makes
            // createLockView fall back to the saved style and wallpaper.
            sendBroadcast(new Intent("com.action.update_live_wallpaper"));
            ThemeManager.getInstance(LockApplication.getAppContext()).clearDynamicTheme();
        } else {
            Toast.makeText(getApplicationContext(), "Set failed",
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the mode, then shows exactly one tick. An unrecognised mode is still stored but
     * leaves the ticks as they were.
     */
    private void updateModeViews(int mode) {
        PrefUtils.putInt(R.string.pref_key_wp_mode_i, mode);
        if (mode == PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app)) {
            appTick.setVisibility(View.VISIBLE);
            sysTick.setVisibility(View.GONE);
            cropTick.setVisibility(View.GONE);
        } else if (mode == PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_system)) {
            appTick.setVisibility(View.GONE);
            sysTick.setVisibility(View.VISIBLE);
            cropTick.setVisibility(View.GONE);
        } else if (mode == PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_crop)) {
            appTick.setVisibility(View.GONE);
            sysTick.setVisibility(View.GONE);
            cropTick.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 1 routes the result to the pick branch of onActivityResult.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row flips in using the default 700 ms duration.
     */
    private void animateItems() {
        Resources res = getResources();
        LockScreenUtils.animateIn(appItem, res);
        LockScreenUtils.animateIn(sysItem, res);
        LockScreenUtils.animateIn(cropItem, res);
    }

    /**
     * Screens of up to 921600 pixels are cropped at full size, and larger ones at 70 percent per
     * side. For example, 1080x1920 is 2073600 px, which gives 756x1344.
     */
    private int[] computeCropSize() {
        int[] size = new int[2];
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        if (w * h <= 921600) { // 1280 * 720
            size[0] = w;
            size[1] = h;
        } else {
            size[0] = w * 7 / 10;
            size[1] = h * 7 / 10;
        }

        Logger.logDebug("size: " + size[0] + ", " + size[1]);
        return size;
    }

    @Override
    protected void initViews() {
        appTick = findView(R.id.tick_app_wallpaper);
        sysTick = findView(R.id.tick_sys_wallpaper);
        cropTick = findView(R.id.tick_sys_wallpaper_crop);
        appItem = findView(R.id.item_app_wallpaper);
        sysItem = findView(R.id.item_sys_wallpaper);
        cropItem = findView(R.id.item_sys_wallpaper_crop);
    }

    /**
     * Aspect and output both use the computed size, so the crop frame keeps the screen ratio and
     * the output has exactly that size. Request code 2 sends the result to the crop branch of
     * onActivityResult. When no activity handles the crop action, ActivityNotFoundException shows
     * its own toast.
     */
    public void cropImage(Uri source, Uri output) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", "true");

            int[] size = computeCropSize();

            intent.putExtra("aspectX", size[0]);
            intent.putExtra("aspectY", size[1]);
            intent.putExtra("outputX", size[0]);
            intent.putExtra("outputY", size[1]);

            intent.putExtra("scale", true);
            intent.putExtra("output", output);

            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image crop not found!", Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Get image failed!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void initListeners() {
        // Crop output goes to an iPhoneLock folder on the first storage volume. With no volumes,
        // cropPath and cropUri stay null.
        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
        if (null != list && list.size() > 0) {
            String rootPath = list.get(0).path;
            cropPath = rootPath + "/iPhoneLock";

            File file = new File(cropPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            cropUri = Uri.fromFile(new File(file, "wallpaper_crop.jpg"));
        }

        animateItems();
    }

    @Override
    protected void initData() {
        findView(R.id.btn_title).setOnClickListener(this);
        appItem.setOnClickListener(this);
        sysItem.setOnClickListener(this);
        cropItem.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results change nothing and show no toast.
        if (RESULT_OK == resultCode && null != data) {
            // The returned content URI is resolved to a file path. A null path, or a missing file
            // in gallery mode, falls through to the failure toast.
            if (requestCode == 1) {
                String path = null;

                Uri originalUri = data.getData();
                if (originalUri != null) {
                    path = UriPathResolver.getFilePath(this, originalUri);
                }

                if (null != path) {
                    if (pickMode == 1) {
                        // from gallery
                        if (new File(path).exists()) {
                            PrefUtils.putIntRes(R.string.pref_key_wp_mode_i,
                                R.integer.pref_value_wp_mode_system);
                            PrefUtils.putString(R.string.pref_key_wp_path_s, path);

                            Toast.makeText(getApplicationContext(),
                                "Set success", Toast.LENGTH_SHORT).show();

                            wallpaperMode = PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_system);
                            updateModeViews(wallpaperMode);

                            sendBroadcast(new Intent(
                                "com.action.update_live_wallpaper"));
                            ThemeManager.getInstance(LockApplication.getAppContext())
                                    .clearDynamicTheme();
                            // Returning early skips the failure toast below.
                            return;
                        }
                    } else if (pickMode == 2) {
                        // crop the picked image first
                        cropImage(Uri.fromFile(new File(path)), cropUri);
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), "Set failed",
                    Toast.LENGTH_SHORT).show();
            } else if (requestCode == 2) {
                // from cropImage
                if (null != data.getExtras()) {
                    if (null != cropUri) {
                        applyCropWallpaper(cropUri.getPath());
                    }
                } else if (null != data.getData()
                        && data.getData().getPath() != null) {
                    applyCropWallpaper(data.getData().getPath());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the app row while another mode is active only switches to app mode. Tapping it
        // again opens a bundled wallpaper gallery, the 3D one on versions newer than Ice Cream
        // Sandwich.
        if (v == appItem) {
            if (wallpaperMode != PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app)) {
                wallpaperMode = PrefUtils.getIntegerRes(R.integer.pref_value_wp_mode_app);
                updateModeViews(wallpaperMode);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    startActivity(new Intent(this,
                        Wallpaper3DGalleryActivity.class));
                } else {
                    startActivity(new Intent(this,
                        WallpaperSettingAppActivity.class));
                }
            }
        } else if (v == sysItem) {
            // When checkAndRequest returns false, no pick starts and the user must tap again after
            // granting.
            if (PermissionUtils.checkAndRequest(this, 3)) {
                pickMode = 1;
                pickImage();
            }
        } else if (v == cropItem) {
            if (PermissionUtils.checkAndRequest(this, 3)) {
                if (cropUri != null) {
                    pickMode = 2;
                    pickImage();
                } else {
                    Toast.makeText(getApplicationContext(),
                        "Please check the SD Card!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.btn_title) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);

        // The mode is read before the views exist so that wallpaperMode is set before any click.
        // The ticks are drawn later, in onResume.
        wallpaperMode = PrefUtils.getIntOrResDefault(R.string.pref_key_wp_mode_i,
            R.integer.pref_value_wp_mode_app);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only request code 3 is passed to isGranted as a storage request. A failed check shows
        // the storage permission dialog.
        boolean isStorageRequest = false;
        if (3 == requestCode) {
            isStorageRequest = true;
        }

        if (!PermissionUtils.isGranted(isStorageRequest, permissions, grantResults)) {
            PermissionDialogHelper.showStoragePermissionDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is read again on every resume so that the ticks match the stored mode after
        // returning from another activity.
        wallpaperMode = PrefUtils.getIntOrResDefault(R.string.pref_key_wp_mode_i,
            R.integer.pref_value_wp_mode_app);
        updateModeViews(wallpaperMode);
    }
}
