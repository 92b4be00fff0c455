/*
 * Shows a live preview of the lock wallpaper above a horizontal strip with one thumbnail per
 * bundled wallpaper. Tapping a thumbnail stores its index, reloads the preview bitmap through
 * loadWallpaperBitmap, broadcasts a live wallpaper update, clears any dynamic theme and locks the
 * screen. The selected thumbnail gets a visible mark and a bottom margin. On resume the strip
 * scrolls toward the saved index, and the preview animates until the activity stops.
 */
package com.dorrelia.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltatec.common.PrefUtils;
import com.peltatec.common.bitmap.BitmapUtils;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.WallpaperImageView;
import com.peltatec.uilib.BaseActivity;
import com.dorrelia.lockscreen.livewallpaper.ParticleRenderer;

public class WallpaperSettingAppActivity extends BaseActivity {

    WallpaperImageView preview;
    LinearLayout gallery;
    HorizontalScrollView scrollView;

    LiveTheme liveTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting_app);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        preview = findViewById(R.id.wallpaper_preview);
        gallery = findViewById(R.id.wallpaper_gallery);
        scrollView = findViewById(R.id.wallpaper_scrollview);
    }

    @Override
    protected void initListeners() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // The renderer is sized to the full display, randomised once and shared with the preview,
        // so later setBitmap calls appear there.
        liveTheme = new ParticleRenderer(w, h);
        ((ParticleRenderer) liveTheme).initRandom();
        preview.setLiveTheme(liveTheme);

        // The gallery must be filled before selectWallpaper runs, because selectWallpaper marks
        // the children by index.
        populateGallery();

        selectWallpaper(PrefUtils.getInt(R.string.pref_key_wp_index_i, 0));
    }

    @Override
    protected void initData() {

    }

    /**
     * The index is kept within the bundled wallpapers and stored first, because
     * loadWallpaperBitmap reads it from preferences.
     */
    private void selectWallpaper(int index) {
        // With seven wallpapers, for example, an index of 9 becomes 6 and an index of -1 becomes
        // 0.
        if (index >= LockScreenUtils.wallpaperIds.length) {
            index = LockScreenUtils.wallpaperIds.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        PrefUtils.putInt(R.string.pref_key_wp_index_i, index);
        liveTheme.setBitmap(LockScreenUtils
            .loadWallpaperBitmap(this));
        sendBroadcast(new Intent("com.action.update_live_wallpaper"));

        // The selected thumbnail is raised with a 15 dp bottom margin and every other one gets
        // zero, so only one is marked.
        int marginVal = dpToPx(15);
        for (int i = 0; i < gallery.getChildCount(); ++i) {
            if (i == index) {
                WallpaperThumb thumb = (WallpaperThumb) gallery.getChildAt(i);
                thumb.showSelectedMark(true);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb
                        .getLayoutParams();
                lp.bottomMargin = marginVal;
            } else {
                WallpaperThumb thumb = (WallpaperThumb) gallery.getChildAt(i);
                thumb.showSelectedMark(false);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb
                        .getLayoutParams();
                lp.bottomMargin = 0;
            }
        }
    }

    /**
     * Each thumbnail cell is 90 by 80 dp and keeps its own index for its click handler.
     */
    private void populateGallery() {
        int width = dpToPx(90);
        int height = dpToPx(80);

        for (int i = 0; i < LockScreenUtils.wallpaperIds.length; ++i) {
            WallpaperThumb item = new WallpaperThumb(getApplicationContext());
            item.loadThumbnail(LockScreenUtils.wallpaperIds[i]);

            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectWallpaper(index);
                    ThemeManager.getInstance(LockApplication.getAppContext())
                            .clearDynamicTheme();
                    LockService.lockScreen(WallpaperSettingAppActivity.this);
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                height);

            gallery.addView(item, lp);
        }
    }

    /**
     * A thumbnail cell stacks a selection overlay on top of the wallpaper image. Both are 100 dp
     * wide and centred, and the cell has 10 dp padding on each side.
     */
    class WallpaperThumb extends RelativeLayout {
        ImageView image;
        ImageView selectedMark;

        public WallpaperThumb(Context context) {
            super(context);

            int w = dpToPx(100);
            image = new ImageView(context);
            LayoutParams lp = new LayoutParams(w, LayoutParams.FILL_PARENT);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(image, lp);

            selectedMark = new ImageView(context);
            selectedMark.setScaleType(ImageView.ScaleType.FIT_XY);
            selectedMark.setImageResource(R.drawable.pic_sel);
            selectedMark.setVisibility(View.GONE);
            lp = new LayoutParams(w, LayoutParams.FILL_PARENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(selectedMark, lp);

            int paddingVal = dpToPx(10);
            setPadding(paddingVal, 0, paddingVal, 0);
        }

        /**
         * The bitmap is decoded in onPostExecute on the main thread, sampled toward 60 by 100 dp.
         */
        public void loadThumbnail(final int wallpaperId) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    int w = dpToPx(60);
                    int h = dpToPx(100);
                    image.setImageBitmap(BitmapUtils.decodeSampledBitmap(getResources(),
                            wallpaperId, w, h));
                }
            }.execute();
        }

        public void showSelectedMark(boolean selected) {
            if (selected) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll runs 200 ms after resume.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                int itemWidth = dpToPx(90);
                int index = PrefUtils.getInt(R.string.pref_key_wp_index_i, 0);
                // With seven wallpapers, indexes 5 and 6 scroll to index times 90 dp, and indexes
                // 3 and 4 scroll to one item before that. Indexes 0 to 2 leave the strip where it
                // is. For example, index 4 scrolls to 270 dp.
                if (index > LockScreenUtils.wallpaperIds.length - 3) {
                    scrollView.scrollTo(itemWidth * index, 0);
                } else if (index > 2) {
                    scrollView.scrollTo(itemWidth * (index - 1), 0);
                }
            }
        }, 200);
        // The preview animates only between onResume and onStop.
        preview.startAnimating();
    }

    @Override
    protected void onStop() {
        super.onStop();
        preview.stopAnimating();
    }
}
