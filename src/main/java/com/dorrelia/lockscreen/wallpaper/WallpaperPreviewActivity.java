/*
 * Full-screen pager that previews a list of wallpapers passed in through the intent, and fetches
 * further list pages from the network when the user swipes onto a trailing placeholder page. The
 * inner adapter builds each page, reusing destroyed page views, and records for each position
 * whether its image has finished loading. A long press on a loaded page, or the save button, opens
 * an options dialog. Whatever item is chosen, the picture is first copied from the image
 * pipeline's disk cache into a picture cache directory and media-scanned; then the picture is set
 * as the system wallpaper, its path is returned to the caller as the result, or a toast is shown.
 * onCreate calls initViews, initListeners and initData in that order, because the pager must exist
 * before the adapter is attached and the listeners are set.
 */
package com.dorrelia.lockscreen.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.peltatec.common.Callbacks.BiCallback;
import com.peltatec.common.DisplayUtils;
import com.peltatec.util.HashUtils;
import com.peltatec.common.utils.ScreenUtils;
import com.peltatec.utils.cache.CacheDirs;
import com.peltatec.utils.file.FileUtils;
import com.peltatec.util.task.FileTask;
import com.peltatec.util.task.TaskListener;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.dialog.ListDialog;
import com.peltatec.uilib.dialog.ListDialog.Item;
import com.peltatec.uilib.dialog.ListDialog.ItemClickListener;
import com.peltatec.uilib.log.Logger;
import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperCategory;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperItem;
import com.dorrelia.lockscreen.wallpaper.request.CacheMode;
import com.dorrelia.lockscreen.wallpaper.request.Callback;
import com.dorrelia.lockscreen.wallpaper.request.DataSource;
import com.dorrelia.lockscreen.wallpaper.request.RequestManager;
import com.dorrelia.lockscreen.wallpaper.request.RequestParams;
import com.dorrelia.lockscreen.wallpaper.request.Result;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WallpaperPreviewActivity extends BaseActivity implements OnClickListener {

    /**
     * Pager position last selected. It starts from the ext_pos extra and is what the save button
     * acts on.
     */
    private int currentIndex;
    /**
     * Zero-based index of the last list page fetched. It advances only when a fetch returns data.
     */
    private int currentPage;
    /**
     * Total number of wallpapers in the category. While the list is shorter than this, the adapter
     * adds one placeholder page.
     */
    private int totalCount;
    private int totalPages;

    /**
     * Keeps list requests from overlapping: it is set before a request is enqueued and cleared in
     * its callback.
     */
    private boolean loading = false;

    private WallpaperCategory category;
    private PreviewPagerAdapter adapter;
    private ViewPager pager;
    private ImageView backButton;
    private TextView saveButton;
    /**
     * Item of the page built most recently, used to pick the URL for that page's image request.
     */
    private WallpaperItem pageItem;
    /**
     * Replaced in initListeners by the list from the intent. The adapter then appends newly
     * fetched items to it.
     */
    private ArrayList<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();

    private RelativeLayout pageView;
    /**
     * Keyed by pager position: false when a page is built, true once its final image is set. The
     * long-press handler checks it before offering options.
     */
    private HashMap<Integer, Boolean> downloadedState = new HashMap<Integer, Boolean>();

    /**
     * The pager's overscroll effects, read through reflection in initViews. They stay null if that
     * lookup fails.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;

    // Looks up the file of an already loaded image in the image pipeline's disk cache
    public static File getCachedFile(String imageUrl) {
        File result = null;

        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUrl);
        // The disk cache key is derived from a bare request for the URL. When the main file cache
        // has no entry, the method returns null.
        com.facebook.cache.common.CacheKey requestKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);

        com.facebook.binaryresource.BinaryResource cacheRef = ImagePipelineFactory.getInstance().getMainFileCache().getResource(requestKey);

        if (cacheRef != null) {
            // The cast expects the main file cache to hold its entries as files.
            result = ((com.facebook.binaryresource.FileBinaryResource) cacheRef).getFile();
        }

        return result;
    }

    /**
     * Packs the position, page, counts, list and category into extras that initListeners reads
     * back. The context must be an Activity, since it is cast to one.
     */
    public static void start(Context context, int currentPos, int page, int total, int totalPages,
                             WallpaperCategory category, ArrayList<WallpaperItem> wallpapers) {
        Intent intent = new Intent();
        intent.putExtra("ext_pos", currentPos);
        intent.putExtra("ext_page", page);
        intent.putExtra("ext_total", total);
        intent.putExtra("ext_total_page", totalPages);
        // The ArrayList goes into the intent as a Serializable extra.
        intent.putExtra("ext_wp_list", wallpapers);
        intent.putExtra("ext_category", category);

        intent.setClass(context, WallpaperPreviewActivity.class);
        // Opened for a result, so "Set As Lock Wallpaper" can hand its path back to the library.
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Builds pages on demand from the outer wallpapers list. Pages past the end of the list show
     * the placeholder.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        /**
         * Pages removed by destroyItem. createPage reuses them, expecting the drawee at child 0
         * and the progress bar at child 1.
         */
        private LinkedList<RelativeLayout> recycledViews = null;

        public PreviewPagerAdapter() {
            recycledViews = new LinkedList<RelativeLayout>();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every live page, so after
            // addWallpapers the former placeholder position is recreated as a real wallpaper page.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The removed page is kept for reuse instead of being discarded.
            recycledViews.add((RelativeLayout) object);
        }

        /**
         * Appends to the activity's list and refreshes the pager. A null list is ignored.
         */
        public void addWallpapers(List<WallpaperItem> wallpapers) {
            if (wallpapers != null) {
                WallpaperPreviewActivity.this.wallpapers.addAll(wallpapers);

                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        // One extra placeholder page while more wallpapers remain to be loaded
        @Override
        public int getCount() {
            // For example, 20 loaded of 50 gives 21 pages; once all 50 are loaded the count is 50.
            return wallpapers.size() + (wallpapers.size() >= totalCount ? 0 : 1);
        }

        /**
         * Reads the position from the tag set in createPage. The dialog opens only when that
         * position's final image was set and its file is still in the disk cache. The press is
         * consumed in every case.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final int position = (int) view.getTag();
                if (downloadedState.containsKey(position) && downloadedState.get(position) != null &&
                        downloadedState.get(position)) {
                    File file = getCachedFile(wallpapers.get(position).url);
                    if ( file != null && file.exists() ) {
                        showOptionsDialog(position);
                    }
                }
                return true;
            }
        };

        public RelativeLayout createPage(ViewGroup container, final int position) {
            // Reset on every build, since a position can be rebuilt after notifyDataSetChanged or
            // after its page was destroyed.
            downloadedState.put(position, false);

            // pageView holds the page built most recently, which is not necessarily the one on
            // screen.
            pageView = recycledViews.size() > 0 ? recycledViews.pop() : null;
            // Positions past the list are the placeholder; pageItem keeps its previous value
            // there.
            if (position < wallpapers.size()) {
                pageItem = wallpapers.get(position);
            }

            // The image view is sized to the full screen, and the request below is resized to the
            // same dimensions.
            int screenW = ScreenUtils.getScreenWidth();
            int screenH = ScreenUtils.getScreenHeight();

            final ProgressBar loadingBar;
            SimpleDraweeView pic;
            if (pageView == null) {
                pageView = new RelativeLayout(WallpaperPreviewActivity.this);
                pic = new SimpleDraweeView(WallpaperPreviewActivity.this);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenW, screenH);
                param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                pageView.addView(pic, param);

                loadingBar = new ProgressBar(WallpaperPreviewActivity.this);
                loadingBar.setIndeterminateDrawable(getDrawable(R.drawable.loading_pb));

                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                        DisplayUtils.dpToPx(40.0F, getResources().getDisplayMetrics()),
                        DisplayUtils.dpToPx(40.0F, getResources().getDisplayMetrics()));
                barParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                pageView.addView(loadingBar, barParams);
            } else {
                // A reused page keeps its children, so only the image size is refreshed here.
                pic = (SimpleDraweeView) pageView.getChildAt(0);
                loadingBar = (ProgressBar) pageView.getChildAt(1);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pic.getLayoutParams();
                param.width = screenW;
                param.height = screenH;
                pic.setLayoutParams(param);
            }

            // One shared listener serves all pages; the tag tells it which position was pressed.
            pageView.setOnLongClickListener(longClickListener);
            pageView.setTag(position);

            // Shown again because a reused page may still have its bar hidden from its previous
            // image.
            loadingBar.setVisibility(View.VISIBLE);

            com.facebook.drawee.controller.AbstractDraweeController controller = null;
            if (position < wallpapers.size()) {
                // The image is requested progressively and resized to the screen. The listener
                // hides the spinner and marks the position as loaded.
                com.facebook.imagepipeline.request.ImageRequestBuilder requestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(pageItem.url))
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(screenW, screenH));

                controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(pageItem.url)
                        .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

                            @Override
                            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                // A null ImageInfo leaves the spinner showing and the position
                                // marked not loaded.
                                if (imageInfo != null) {
                                    loadingBar.setVisibility(View.GONE);
                                    downloadedState.put(position, true);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                if (!isDestroyed()) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setAutoPlayAnimations(true)
                        .setImageRequest(requestBuilder.build())
                        .build();
            } else {
                // The placeholder page shows a bundled asset and has no listener, so its progress
                // bar stays visible.
                controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("asset://app.example/loading_progress.png"))
                        .setAutoPlayAnimations(true)
                        .build();
            }

            // Replaces whatever controller a reused drawee held before.
            pic.setController(controller);

            container.addView(pageView);

            return pageView;
        }
    }

    private void loadWallpaperPage(final WallpaperCategory category, final int page) {
        Logger.logDebug("page: " + page + "; total: " + totalPages);
        // At most one request runs at a time, and only while a later page exists (pages are
        // zero-based); with totalPages 5 that needs currentPage 3 or less.
        if (category != null && !loading && currentPage < totalPages - 1) {
            loading = true;

            RequestParams params = new RequestParams();
            // The path is built from the category sid and the page number. For example, page 2
            // gives "/api/<sid>/wallpaper-list-2.txt". The cache key is the same for every page.
            params.api = "/api/" + category.sid + "/wallpaper-list-" + page + ".txt";
            params.cacheKey = category.sid + "-wallpaper_list";

            // ONLY_NET asks RequestManager for a network fetch rather than cached data.
            RequestManager.enqueue(null, new Callback() {

                @Override
                public void onResult(int code, Result result, DataSource dataSource) {
                    // Items are added only if the activity is alive and the body is non-empty.
                    // currentPage moves only then, so a later selection of the placeholder asks
                    // for the same page again.
                    if (!isDestroyed() && !TextUtils.isEmpty(result.data)) {
                        Logger.logDebug(result.data);
                        adapter.addWallpapers(WallpaperItem.parseItems(result.data));
                        currentPage = page;
                    }
                    // Cleared whatever the outcome, so the next request is not blocked.
                    loading = false;
                }

            }, CacheMode.ONLY_NET, params);
        }
    }

    /**
     * The target name is a hash of the URL plus ".jpg", so saving the same URL again replaces the
     * earlier copy.
     */
    private void saveToPictures(String picUrl, File cachedPic, BiCallback<Integer, File, Void> callback) {
        File parent = CacheDirs.getDir(CacheDirs.DirType.PictureCache);
        File savedPic = new File(parent, HashUtils.hash(picUrl) + ".jpg");
        if ( savedPic.exists() ) {
            savedPic.delete();
            Logger.logDebug("pic is exists");
        }

        Logger.logDebug(savedPic.getAbsolutePath());
        if (null != cachedPic) {
            Logger.logDebug(cachedPic.getAbsolutePath());
            Logger.logDebug(cachedPic.exists());
        } else {
            Logger.logDebug("pic is null");
        }
        try {
            // The copy comes first, then a media scan. The callback gets code 1 and the saved file
            // only when the scan finishes. If the copy throws, the exception is printed and the
            // callback never runs.
            FileUtils.copyFile(cachedPic.getAbsolutePath(), savedPic.getAbsolutePath());

            FileTask.with(this).file(savedPic).type(FileTask.TYPE_MEDIA_SCAN).listener(new TaskListener() {

                @Override
                public void onFinish() {
                    if (callback != null) {
                        callback.call(1, savedPic);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the whole file into one bitmap for WallpaperManager. An IOException or an
     * OutOfMemoryError ends in a "Set Failed" toast.
     */
    private void setWallpaper(String picPath) {
        WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        try {
            wallpaperManager.setBitmap(BitmapFactory.decodeFile(picPath));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Set Failed", Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, "Set Failed", Toast.LENGTH_LONG).show();
        }
    }

    private void showOptionsDialog(final int position) {
        final ListDialog dialog = new ListDialog(this);
        ArrayList<Item> items = new ArrayList<Item>();
        // The item ids 0–3 are the values the click listener later receives as which.
        items.add(new Item(0, "Set As Phone Wallpaper"));
        items.add(new Item(1, "Set As Lock Wallpaper"));
        items.add(new Item(2, "Save Wallpaper"));
        items.add(new Item(3, "Cancel"));
        dialog.setGravity(Gravity.CENTER_VERTICAL);
        dialog.setItems(items);
        dialog.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int which) {
                // Runs after saveToPictures finishes. It acts only on code 1 with a non-null file,
                // then branches on the chosen item.
                BiCallback<Integer, File, Void> callback = new BiCallback<Integer, File, Void>() {
                    @Override
                    public Void call(Integer errCode, File pic) {
                        Logger.logDebug(errCode);
                        if ( errCode == 1 ) {
                            if (null != pic) {
                                if (which == 0) {
                                    setWallpaper(pic.getAbsolutePath());
                                } else if ( which == 1 ) {
                                    Intent intent = new Intent();
                                    intent.putExtra("path", pic.getAbsolutePath());
                                    // The caller reads the saved path from the "path" extra of
                                    // this result.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if ( which == 2 ) {
                                    Toast.makeText(WallpaperPreviewActivity.this, "Had save to " + pic.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                } else if ( which == 3 ) {

                                }
                            }
                        }
                        return null;
                    }
                };

                // The wallpaper is looked up by the position the dialog was opened for, not by the
                // page now shown.
                String picUrl = wallpapers.get(position).url;
                saveToPictures(picUrl, getCachedFile(picUrl), callback);

                // The dialog closes right away, while the copy and the media scan finish later.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallpaper_preview_activity);

        pager = findViewById(R.id.vp_preview_pager);
        backButton = findViewById(R.id.btn_back);

        saveButton = findViewById(R.id.btn_save);

        // Grab the pager's private edge-effect objects through reflection
        try {
            Field leftEdgeField = pager.getClass().getDeclaredField("mLeftEdge");
            Field rightEdgeField = pager.getClass().getDeclaredField("mRightEdge");
            // A missing field throws and lands in the catch, leaving both edges null.
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);

                leftEdge = (EdgeEffectCompat) leftEdgeField.get(pager);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(pager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        Intent intent = getIntent();

        // These are the extras written by start(). Each count defaults to 0 when absent.
        currentIndex = intent.getIntExtra("ext_pos", 0);
        currentPage = intent.getIntExtra("ext_page", 0);
        totalCount = intent.getIntExtra("ext_total", 0);
        totalPages = intent.getIntExtra("ext_total_page", 0);
        category = (WallpaperCategory) intent.getSerializableExtra("ext_category");
        wallpapers = (ArrayList<WallpaperItem>) intent.getSerializableExtra("ext_wp_list");

        // Without a list there is nothing to page through, so the activity closes before an
        // adapter is made.
        if (wallpapers == null) {
            finish();
        } else {
            adapter = new PreviewPagerAdapter();
            pager.setAdapter(adapter);

            // Jumps to the wallpaper the user tapped in the calling screen.
            pager.setCurrentItem(currentIndex, true);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        pager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the check, so the save button always acts on the page just
                // selected.
                WallpaperPreviewActivity.this.currentIndex = position;

                // Selecting the placeholder, whose index equals the list size, asks for the next
                // page. For example, with 20 items, selecting position 20 and currentPage 0
                // requests page 1.
                if (position == wallpapers.size() && currentIndex <= totalCount) {
                    loadWallpaperPage(category, currentPage + 1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back closes the preview; save opens the same options dialog as a long press.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_save:
                // The placeholder page (index equal to the list size) has no wallpaper to save.
                if (currentIndex < wallpapers.size()) showOptionsDialog(currentIndex);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This order matters: views first, then the adapter from the intent data, then listeners
        // on the pager and buttons.
        initViews();
        initListeners();
        initData();
    }
}
