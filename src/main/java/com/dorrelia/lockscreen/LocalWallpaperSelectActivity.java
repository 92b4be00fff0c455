/*
 * Lets the user pick a lock-screen wallpaper, either from the bundled images shown in a swipeable
 * pager or from a gallery image. The select button stores the pager index together with the
 * app-wallpaper mode. The add button checks storage permission and opens a picker;
 * onActivityResult then copies and compresses the chosen file and stores its path together with
 * the system-wallpaper mode. Both paths end in notifyWallpaperChanged. onCreate runs initViews,
 * initListeners and initData in that order, because each later step uses views found by an earlier
 * one.
 */
package com.dorrelia.lockscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.dialog.PermissionDialogHelper;
import com.peltatec.uilib.log.Logger;
import com.peltatec.common.DisplayUtils;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.utils.permission.PermissionUtils;
import com.peltatec.utils.cache.CacheDirs;
import com.peltatec.utils.compress.CompressCallback;
import com.peltatec.utils.compress.ImageCompressor;
import com.peltatec.utils.file.FileUtils;
import com.peltatec.storage.UriPathResolver;

import java.io.File;
import java.io.IOException;

public class LocalWallpaperSelectActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager pager;
    private View backButton;
    private View addButton;
    private View dragTipsView;

    /**
     * Opens any app that returns an image. Request code 1 is the code onActivityResult checks, so
     * both must change together. A failure to start the picker, such as no app to handle it, is
     * only printed.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores the page shown now as the wallpaper index and switches the mode to the bundled
     * wallpapers. It then notifies and starts LockService with the lock action, which adds a fresh
     * lock view.
     */
    private void applySelection() {
        PrefUtils
                .putInt(R.string.pref_key_wp_index_i,
                        pager.getCurrentItem());
        PrefUtils.putIntRes(R.string.pref_key_wp_mode_i,
                R.integer.pref_value_wp_mode_app);
        notifyWallpaperChanged();
        LockService.lockScreen(this);

    }

    // Tells the live wallpaper and drops the dynamic theme, so both show the stored wallpaper.
    private void notifyWallpaperChanged() {
        sendBroadcast(new Intent("com.action.update_live_wallpaper"));
        ThemeManager.getInstance(LockApplication.getAppContext())
                .clearDynamicTheme();

        // Both the bundled path and the picked path reach this toast, because both call this
        // method.
        Toast.makeText(this, "Set Success!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initViews() {
        pager = findView(R.id.wallpaper_gallery);

        backButton = findView(R.id.btn_back);
        addButton = findView(R.id.btn_add);
        dragTipsView = findView(R.id.drag_left_right_tips);

        // Sets a 5 dp gap between pages. With an offscreen limit of 3, up to three pages on each
        // side stay attached: at page 4, pages 1 to 7 are kept. The transformer is applied with
        // reverse drawing order.
        pager.setPageMargin(DisplayUtils.dpToPx(5.0F,
                getResources().getDisplayMetrics()));
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new ScalePageTransformer());

        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton
                .getLayoutParams();
        RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton
                .getLayoutParams();

        // SDK_INT above KITKAT means API 20 and up, which get a 30 dp top margin for back and add.
        // KitKat itself and older get 10 dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            backParams.topMargin = addParams.topMargin = DisplayUtils
                    .dpToPx(30.0F, getResources().getDisplayMetrics());
        } else {
            backParams.topMargin = addParams.topMargin = DisplayUtils
                    .dpToPx(10.0F, getResources().getDisplayMetrics());
        }

        // The edited params are set back so the layout picks up the new margins.
        backButton.setLayoutParams(backParams);
        addButton.setLayoutParams(addParams);
    }

    @Override
    protected void initListeners() {
        // The adapter is set before setCurrentItem, since the pager can only move to an item its
        // adapter reports.
        pager.setAdapter(new WallpaperAdapter());

        //设置默认的选中项
        if (PrefUtils.getIntOrResDefault(R.string.pref_key_wp_mode_i,
                R.integer.pref_value_wp_mode_app) == PrefUtils
                .getIntegerRes(R.integer.pref_value_wp_mode_app)) {
            // The stored index is restored only when the stored mode is the app mode. A missing
            // mode counts as app mode and a missing index as 0, so a fresh install opens on the
            // first wallpaper. In system mode the pager stays on page 0.
            pager.setCurrentItem(PrefUtils.getInt(R.string.pref_key_wp_index_i, 0));
        }

        // The drag tips stay visible until the user taps them once; onClick then stores true, and
        // they stay hidden on later visits.
        if (!PrefUtils.getBoolean(R.string.pref_key_wp_drag_tips_b, false)) {
            dragTipsView.setVisibility(View.VISIBLE);
        } else {
            dragTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Back, add and select are looked up again by id. All four views go through onClick, which
        // tells them apart by id or, for the tips view, by reference.
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_add).setOnClickListener(this);
        findView(R.id.btn_select).setOnClickListener(this);
        dragTipsView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a null result intent does nothing.
        if ((RESULT_OK == resultCode) && (data != null)) {
            // Only the picker started in pickImage uses code 1.
            if (requestCode == 1) {
                String path = null;
                Uri uri = data.getData();
                if (uri != null) {
                    // The URI is resolved to a file path. A null URI or an unresolved path falls
                    // through to the failure toast.
                    path = UriPathResolver.getFilePath(this, uri);
                }

                File sourceFile;
                // The check and the assignment share one expression, so sourceFile is set only
                // when path is non-null, and the file must exist on disk.
                if ((path != null)
                        && ((sourceFile = new File(path)).exists())) {
                    File cacheDir = CacheDirs.getDir(CacheDirs.DirType.AndrTempCache);

                    // The name is fixed, so each pick overwrites the previous copy and the stored
                    // path always names the same file.
                    File output = new File(cacheDir, "sel_wallpaper.jpg");


                    try {
                        // The source is copied first, so compression works on the app's own copy
                        // in the temp cache rather than on the picked file.
                        FileUtils.copyFile(sourceFile.getAbsolutePath(), output.getAbsolutePath());

                        Logger.logDebug("1output: " + output.getAbsolutePath() + "; len: " + output.length());

                        // Mode 3 is passed to ImageCompressor as is. The preferences are written
                        // only in onComplete, so the mode switches to system wallpaper and the
                        // path is stored only once compression reports completion.
                        ImageCompressor.with(this).load(output).setMode(3).setCallback(new CompressCallback
                                () {

                            @Override
                            public void onComplete() {
                                PrefUtils.putIntRes(R.string.pref_key_wp_mode_i,
                                        R.integer.pref_value_wp_mode_system);
                                PrefUtils.putString(R.string.pref_key_wp_path_s, output.getAbsolutePath());
                                notifyWallpaperChanged();
                            }
                        }).start();

                        // The success path returns here; the IOException path falls through to the
                        // "Set failed" toast below.
                        return;
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }

                // Reached when the path is null, the file is missing, or the copy throws.
                Toast.makeText(getApplicationContext(), "Set failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches by view id; the tips view is compared by reference.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.btn_select) {
            applySelection();
        } else if (view.getId() == R.id.btn_add) {
            //申请权限
            if (PermissionUtils
                    .checkAndRequest(this, 0)) {
                // Only a true result from checkAndRequest opens the picker. The permission answer
                // goes to onRequestPermissionsResult, which opens no picker, so after granting the
                // user taps add again.
                pickImage();
            }

        } else if (view == dragTipsView) {
            dragTipsView.setVisibility(View.GONE);
            PrefUtils.putBoolean(
                    R.string.pref_key_wp_drag_tips_b, true);
        }
    }

    /**
     * setContentView must come before initViews, because its findView calls need the inflated
     * layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true, true);
        setContentView(R.layout.activity_local_wallpaper_select);
        initViews();
        initListeners();
        initData();
    }


    protected void onDestroy() {
        super.onDestroy();
    }


    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A denied result shows the storage permission dialog; a granted one does nothing further
        // here.
        if (!PermissionUtils.isGranted(
                requestCode == 0,
                permissions, grantResults)) {
            PermissionDialogHelper.showStoragePermissionDialog(this);

            return;
        }
    }


    protected void onResume() {
        super.onResume();
    }

    /**
     * Pages are the bundled wallpaper resources. One ImageView per position is created on first
     * use and kept in imageViews for reuse.
     */
    class WallpaperAdapter extends PagerAdapter {
        private ImageView[] imageViews;

        WallpaperAdapter() {
            // Sized by wallpaperIds, the same length getCount reports, so every position has a
            // slot.
            imageViews = new ImageView[LockScreenUtils.wallpaperIds.length];
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // position must stay below wallpaperIds.length, the size of this cache.
            ImageView imageView = imageViews[position];
            if (imageView == null) {
                imageView = new ImageView(LocalWallpaperSelectActivity.this);
                imageViews[position] = imageView;
            }
            // The resource is set again on each call, because destroyItem clears the drawable of a
            // cached view.
            imageView.setImageResource(LockScreenUtils.wallpaperIds[position]);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);

            return imageView;
        }

        public void destroyItem(ViewGroup container, int position,
                      Object object) {
            ImageView imageView = imageViews[position];
            // Removing the view and dropping its drawable releases the image, while the ImageView
            // itself stays cached for the next instantiateItem.
            container.removeView(imageView);
            if (imageView != null) imageView.setImageDrawable(null);
        }

        /**
         * instantiateItem returns the view itself as the page key, so a reference match is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getCount() {
            return LockScreenUtils.wallpaperIds.length;
        }
    }
}
