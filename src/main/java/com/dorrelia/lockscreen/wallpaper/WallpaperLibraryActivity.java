/*
 * Shows a tabbed, paged library of wallpapers fetched from the network. onCreate calls initViews,
 * initListeners and initData in that order: the first finds the views, the second creates the
 * adapter and requests the category list, and the third attaches listeners to the adapter and the
 * refresh button. The category reply builds one tab per category and clicks one, which shows
 * either that category's stored items or a freshly loaded first page; scrolling to the end loads
 * later pages. A confirmed preview result stores the lock wallpaper and broadcasts the update the
 * live wallpaper listens for.
 */
package com.dorrelia.lockscreen.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.common.utils.ScreenUtils;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.log.Logger;
import com.peltatec.uilib.view.PeltaTecListView;
import com.dorrelia.lockscreen.LockApplication;
import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.adapter.WallpaperAdapter;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperCategory;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperItem;
import com.dorrelia.lockscreen.wallpaper.request.CacheMode;
import com.dorrelia.lockscreen.wallpaper.request.Callback;
import com.dorrelia.lockscreen.wallpaper.request.DataSource;
import com.dorrelia.lockscreen.wallpaper.request.ErrorCode;
import com.dorrelia.lockscreen.wallpaper.request.RequestManager;
import com.dorrelia.lockscreen.wallpaper.request.RequestParams;
import com.dorrelia.lockscreen.wallpaper.request.Result;
import com.dorrelia.lockscreen.wallpaper.view.CategoryTabView;
import com.dorrelia.lockscreen.wallpaper.view.WallpaperGridLayout;

import java.util.ArrayList;
import java.util.List;

public class WallpaperLibraryActivity extends BaseActivity
	implements View.OnClickListener, PeltaTecListView.OnLoadMoreListener,
		WallpaperGridLayout.OnWallpaperClickListener {
	
	private WallpaperCategory selectedCategory;
	private List<WallpaperCategory> categories;
	
	private LinearLayout categoryTabLayout;
	private PeltaTecListView gridView;
	private WallpaperAdapter adapter;
	private ProgressBar loadingBar;
	private View emptyView;
	private View refreshButton;
	
	/**
	 * Zero-based index of the last page shown for the selected category, and that category's page
	 * count; onLoadMore compares the two.
	 */
	private int currentPage;
	private int totalPage;

	@Override
	protected void initViews() {
		setContentView(R.layout.wallpaper_library_activity);
		categoryTabLayout = findViewById(R.id.category_tab_layout);
		
		gridView = findViewById(R.id.wallpaper_grid);
		gridView.addLoadingFooter();
		gridView.setOnLoadMoreListener(this);
		
		loadingBar = findViewById(R.id.loading_bar);
		emptyView = findViewById(R.id.load_failed_layout);
		refreshButton = findViewById(R.id.btn_refresh);
	}

	@Override
	protected void initListeners() {
		categories = new ArrayList<WallpaperCategory>();
		gridView.setAdapter(adapter = new WallpaperAdapter(this));
		
		loadCategories();
	}

	@Override
	protected void initData() {
		adapter.setListener(this);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onLoadMore() {
		Logger.logDebug("page: " + currentPage + "; totalPage: " + totalPage);
		// Pages run from 0 to totalPage - 1. With totalPage 3, a currentPage of 2 pauses the
		// footer as the last page, while a currentPage of 1 requests page 2.
		if (currentPage >= totalPage - 1) {
			gridView.onPause();
		} else {
			gridView.onResume();
			loadWallpapers(selectedCategory, currentPage + 1);
		}
	}

	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs for user clicks and for performClick from addCategoryTabs or refresh, emptying
			// the list and resetting paging before the new category is shown.
			currentPage = 0; // reset current page to 0
			
			emptyView.setVisibility(View.GONE);
			
			gridView.onDestroy();
			adapter.clearItems();
			for (int i = 0; i < categoryTabLayout.getChildCount(); i++) {
				categoryTabLayout.getChildAt(i).setSelected(false);
			}
			v.setSelected(true);
			selectedCategory = ((CategoryTabView)v).getCategory();
			ArrayList<WallpaperItem> items = selectedCategory == null ? null : selectedCategory.getItems();
			// A category keeps the items its earlier network replies brought, so returning to a
			// tab restores its items and paging without a request. An empty or missing list loads
			// from page 0 instead.
			if (items != null && items.size() > 0) {
				// use the cached data, with nothing left to wait for on this tab
				adapter.addItems(items, true);
				loadingBar.setVisibility(View.GONE);
				currentPage = selectedCategory.page;
				totalPage = selectedCategory.totalPage;
			} else {
				// load the data from the network.
				loadWallpapers(selectedCategory, currentPage);
			}
		}
	};
	
	/**
	 * Only the outer side of each end tab gets a 10 dp margin, and a lone tab gets both. The tab
	 * holding the same object as selectedCategory is clicked, and if none matches, the first tab
	 * is clicked, so a non-empty list always ends with one tab selected.
	 */
	private synchronized void addCategoryTabs(List<WallpaperCategory> categories) {
		boolean selected = false;
		for (int i = 0; i < categories.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (i == 0) {
				params.leftMargin = ScreenUtils.dpToPx(10);
			} else {
				params.leftMargin = 0;
			}
			if (i == categories.size() - 1) {
				params.rightMargin = ScreenUtils.dpToPx(10);
			} else {
				params.rightMargin = 0;
			}
			WallpaperCategory category = categories.get(i);
			CategoryTabView tabView = new CategoryTabView(this);
			tabView.setOnClickListener(this.categoryClickListener);
			tabView.setCategory(category);
			categoryTabLayout.addView(tabView, params);
			if (category == selectedCategory) {
				// select the data
				tabView.performClick();
				selected = true;
			}
		}
		if (!selected && categories.size() > 0) {
			categoryTabLayout.getChildAt(0).performClick();
		}
	}
	
	private void loadCategories() {
		loadingBar.setVisibility(View.VISIBLE);
		
		RequestParams params = new RequestParams();
		params.api = "/api/wallpaper-sort-list.txt";
		params.cacheKey = "wallpaper_category";
		
		Callback callback = new Callback() {
			@Override
            public void onResult(int code, Result result, DataSource source) {
	            // Replies from cache are only logged, so tabs are built from network replies
	            // alone.
	            if (source == DataSource.Cache) {
	            	if (result != null) {
	            		Logger.logDebug(result.data);
	            	}
	            } else {
	            	if (code == ErrorCode.CODE_NO_NETWORK) {
	            		Toast.makeText(WallpaperLibraryActivity.this, "Get Data Failed!", Toast.LENGTH_LONG).show();
	            	} else if (!TextUtils.isEmpty(result.data)) {
	            		List<WallpaperCategory> data = WallpaperCategory.parseCategories(result.data);
	            		if (data.size() > 0) {
	            			categories.clear();
	            			categories.addAll(data);
	            			// first select the first category
	            			selectedCategory = data.get(0);
	            			addCategoryTabs(categories);
	            		}
	            	}
	            	// After any network reply that leaves no categories, failed ones included, the
	            	// empty view shows the refresh button.
	            	if (categories.size() == 0) {
	            		emptyView.setVisibility(View.VISIBLE);
	            	}
	            }
	            loadingBar.setVisibility(View.GONE);
            }
		};
		
		RequestManager.enqueue(null, callback, CacheMode.ONLY_NET, params);
	}
	
	private void loadWallpapers(final WallpaperCategory category, final int page) {
		if (category != null) {
			loadingBar.setVisibility(View.VISIBLE);
			// Taken from the category before the request, so onLoadMore uses that category's page
			// count.
			totalPage = category.totalPage;
			RequestParams params = new RequestParams();
			// Example: sid "7" and page 2 request "/api/7/wallpaper-list-2.txt", cached under
			// "7-wallpaper_list".
			params.api = "/api/" + category.sid + "/wallpaper-list-" + page + ".txt";
			params.cacheKey = category.sid + "-" + "wallpaper_list";
			Callback callback = new Callback() {
				@Override
				public void onResult(int code, Result result, DataSource source) {
					// Replies can arrive after the activity is gone; they are dropped before any
					// view is touched.
					if (isDestroyed()) {
						return;
					}
					if (source == DataSource.Net) {
						if (!TextUtils.isEmpty(result.data)) {
							List<WallpaperItem> items = WallpaperItem.parseItems(result.data);
							// Every network reply updates its own category's stored items, even
							// after the user has switched tabs, so they are ready when that tab is
							// chosen again; page 0 is flagged as the first page.
							category.updateItems(items, page, page == 0);
						}
					}
					// Only a reply for the still-selected category, matched by sid, changes the
					// list, the footer and the loading bar.
					if (selectedCategory != null && category.sid.equals(selectedCategory.sid)) {
						if (source == DataSource.Cache) {
							if (result != null) {
								Logger.logDebug(result.data);
							}
						} else if (source == DataSource.Net) {
							if (code != ErrorCode.CODE_NO_NETWORK && !TextUtils.isEmpty(result.data)) {
								Logger.logDebug(result.data);
								adapter.addItems(WallpaperItem.parseItems(result.data), page == 0);
							}
							// currentPage advances only when the list has items and this reply
							// brought its page. After a failed load, the next load-more asks for
							// the same page again.
							if (adapter.getCount() <= 0) {
								emptyView.setVisibility(View.VISIBLE);
							} else if (!TextUtils.isEmpty(result.data)) {
								currentPage = page;
							}
							gridView.onDestroy();
						}
						
						loadingBar.setVisibility(View.GONE);
					}
				}
			};
			
			RequestManager.enqueue(null, callback, CacheMode.ONLY_NET, params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		initData();
	}

	@Override
    public void onClick(View v) {
		// Refresh retries the step that came up empty: the category list if none loaded, page 0 of
		// the selected category, or a click on the first tab when no category is selected.
		if (v == refreshButton) {
			emptyView.setVisibility(View.GONE);
			if (categories == null || categories.size() <= 0) {
				loadCategories();
			} else if (selectedCategory != null) {
				loadWallpapers(selectedCategory, 0);
			} else if (categoryTabLayout.getChildCount() > 0) {
				categoryTabLayout.getChildAt(0).performClick();
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "Set As Lock Wallpaper" in the preview hands back the saved copy's path, which becomes
		// the lock's wallpaper as a picture added from the device does.
		String path = data == null ? null : data.getStringExtra("path");
		// Only a result with request code 1, RESULT_OK and a path is applied. It switches the
		// wallpaper mode to system, stores the path, makes LiveEngine reload its bitmap through
		// the broadcast, and clears the dynamic theme.
		if (requestCode == 1 && resultCode == RESULT_OK && path != null) {
			PrefUtils.putIntRes(R.string.pref_key_wp_mode_i, R.integer.pref_value_wp_mode_system);
			PrefUtils.putString(R.string.pref_key_wp_path_s, path);
			sendBroadcast(new Intent("com.action.update_live_wallpaper"));
			ThemeManager.getInstance(LockApplication.getAppContext()).clearDynamicTheme();
		}
	}

	@Override
    public void onWallpaperClick(WallpaperItem item, int position) {
		// The preview receives the clicked position, the category's paging state and the adapter's
		// current items, so it can page through the same list; with no selected category, nothing
		// opens.
		if (selectedCategory != null) {
			WallpaperPreviewActivity.start(this, position, selectedCategory.page,
					selectedCategory.total, selectedCategory.totalPage, selectedCategory, (ArrayList<WallpaperItem>) adapter.getItems());
		}
    }
	
}
