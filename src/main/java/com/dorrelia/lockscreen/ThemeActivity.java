/*
 * Theme browser with two swipeable tabs, Featured and Installed, each a ThemeGridFragment picked
 * by the tab title, plus a title indicator bound to the pager. It also offers a dialog asking the
 * user to rate the current dynamic theme. That dialog is tried once from onCreate and again in
 * onResume whenever the public needsRateRefresh flag is set. ThemeManager holds the shared state:
 * it gives the current theme and its info, and it records rated themes, which stops the dialog
 * from showing for them.
 */
package com.dorrelia.lockscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltatec.common.market.MarketUtils;
import com.peltatec.lockscreenbase.ThemeInfo;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseSupportActivity;
import com.peltatec.uilib.dialog.SimpleDialog;
import com.peltatec.uilib.view.PageIndicator;
import com.peltatec.uilib.view.TitlePageIndicator;

public class ThemeActivity extends BaseSupportActivity {

    /**
     * Two fixed tabs. The fragment built for a page depends on its title string, so a title
     * renamed in tabTitles but not in getItem() gives a blank Fragment.
     */
    class ThemePagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles = { "Featured", "Installed" };
        /**
         * Equals the number of titles, 2, so the pager asks only for positions 0 and 1.
         */
        private int tabCount = tabTitles.length;

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // fragment for the page at the given position
        @Override
        public Fragment getItem(int position) {
            // Featured maps to argument 0 and Installed to argument 1 of
            // ThemeGridFragment.newInstance.
            if ("Featured".equals(getPageTitle(position))) // featured
                return ThemeGridFragment.newInstance(0);
            else if ("Installed".equals(getPageTitle(position))) // installed
                return ThemeGridFragment.newInstance(1);
            else
                return new Fragment();
        }

        // page count
        @Override
        public int getCount() {
            return tabCount;
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo wraps any position, so 2 would give "Featured". Within getCount the
            // position is always 0 or 1.
            return tabTitles[position % tabTitles.length];
        }
    }

    private ThemePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PageIndicator titleIndicator;

    /**
     * Public so other code can set it to true; onResume then shows the rate dialog and clears the
     * flag.
     */
    public boolean needsRateRefresh = false;

    private void showRateDialog() {
        View rateView = LayoutInflater.from(this).inflate(R.layout.dialog_rate_theme, null);
        String themePackage = ThemeManager.getInstance(LockApplication.getAppContext()).getCurrentDynamicTheme();

        // A null or empty package means there is no current dynamic theme, so no dialog is shown.
        if (!TextUtils.isEmpty(themePackage)) {
            final ThemeInfo themeInfo = ThemeManager.getInstance(LockApplication.getAppContext()).getTheme(
                    themePackage);
            // An unknown theme, or one already marked rated, returns before the dialog is built.
            if (themeInfo == null || ThemeManager.getInstance(LockApplication.getAppContext()).hasRatedTheme(themePackage)) {
                return;
            }
            
            // The thumbnail has a 3:4 shape, and integer division truncates before scaling. With a
            // 1080 px screen it is 240 wide, 240/3=80, 80*4=320 tall. With a 1000 px screen it is
            // 222 wide, 222/3=74, 296 tall.
            int themeItemWidth = (int) (getResources().getDisplayMetrics().widthPixels / 4.5F);
            int themeItemHeight = (int) (themeItemWidth / 3 * 4F);
            ImageView previewImageView = (ImageView) rateView
                    .findViewById(R.id.iv_rate_theme_thumb);
            previewImageView.setImageResource(themeInfo.imageRes);

            LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) previewImageView
                    .getLayoutParams();
            previewParams.width = themeItemWidth;
            previewParams.height = themeItemHeight;
            previewImageView.setLayoutParams(previewParams);

            // A new dialog is built on every call rather than reused.
            new SimpleDialog.Builder(this).setCustomView(rateView).setTitle("Application Rate")
                    .setPositiveButton("Rate", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the store page of the theme's own package, not this app's. The
                            // button's tag is cast to SimpleDialog to dismiss it, and marking the
                            // theme rated makes later calls stop at the hasRatedTheme check.
                            MarketUtils.openAppPage(ThemeActivity.this, themeInfo.packageName);
                            ((SimpleDialog) v.getTag()).dismiss();
                            // 标记是否已经评论过此主题
                            ThemeManager.getInstance(LockApplication.getAppContext()).markThemeRated(
                                    themeInfo.packageName);
                        }
                    }).setNegativeButton("Later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SimpleDialog) v.getTag()).dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void initViews() {
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());

        viewPager = findView(R.id.theme_viewpager);
        viewPager.setAdapter(pagerAdapter);

        titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
    }

    @Override
    protected void initListeners() {
        // Called from initListeners, so the rate dialog can appear as soon as the pager is set up
        // in onCreate.
        showRateDialog();
    }

    @Override
    protected void initData() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRateRefresh) {
            showRateDialog();
        }
        // Cleared whether or not it was set, so each time it is set gives at most one dialog. The
        // first onResume after onCreate sees false and does not repeat the dialog onCreate already
        // tried.
        needsRateRefresh = false;
    }
}
