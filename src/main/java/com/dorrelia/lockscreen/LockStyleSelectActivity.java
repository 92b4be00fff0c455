/*
 * Shows the available lock screen styles as images in a swipeable pager and saves the one the user
 * picks. selectedIndex tracks the chosen page: initListeners seeds it from the stored style, and
 * the page listener updates it on each swipe. The select button writes the matching style value,
 * clears the dynamic theme and starts LockService with the lock action.
 */
package com.dorrelia.lockscreen;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.common.PrefUtils;

public class LockStyleSelectActivity extends BaseActivity {
    /**
     * Parallel to styleValues: index i here is the preview for the style stored from
     * styleValues[i], so both arrays must keep the same length and order.
     */
    private final static int[] styleDrawables = {
            R.drawable.lock_style_iseven,
            R.drawable.lock_style_isix,
            R.drawable.lock_style_mi,
            R.drawable.lock_style_lf,
            R.drawable.lock_style_hw
    };

    /**
     * Integer resource ids, which PrefUtils resolves to the values stored under the lock style
     * key.
     */
    private final static int[] styleValues = {
            R.integer.pref_value_lock_style_iseven,
            R.integer.pref_value_lock_style_isix,
            R.integer.pref_value_lock_style_ileftdown,
            R.integer.pref_value_lock_style_ilf,
            R.integer.pref_value_lock_style_ihw
    };

    private ViewPager stylePager;

    private StyleAdapter adapter;

    /**
     * Index into both arrays; it is 0 until initListeners finds the stored style.
     */
    private int selectedIndex = 0;

    @Override
    protected void initViews() {
        stylePager = findView(R.id.lock_style_gallery);
        stylePager.setOffscreenPageLimit(3);
        stylePager.setPageTransformer(true, new ScalePageTransformer());
    }

    @Override
    protected void initListeners() {
        stylePager.setAdapter(adapter = new StyleAdapter());

        // The default is the first style. The loop below turns the stored value back into an
        // index: a stored value matching styleValues[2] gives index 2, and with no match the index
        // stays 0.
        int selectedStyle = PrefUtils.getIntOrResDefault(R.string.pref_key_lock_style_i, styleValues[selectedIndex]);

        for (int i = 0; i < styleValues.length; i++) {
            if (selectedStyle == PrefUtils.getIntegerRes(styleValues[i])) {
                selectedIndex = i;
                break;
            }
        }

        // Called before initData adds the page listener, so selectedIndex comes from the loop
        // rather than from onPageSelected.
        stylePager.setCurrentItem(selectedIndex);
    }

    @Override
    protected void initData() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ThemeManager.getInstance(LockApplication.getAppContext()).clearDynamicTheme();
                // Saves the style at the current page index; dropping the dynamic theme first lets
                // the stored style take effect.
                PrefUtils.putIntRes(R.string.pref_key_lock_style_i, styleValues[selectedIndex]);

                LockService.lockScreen(LockStyleSelectActivity.this);

            }
        });

        stylePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps selectedIndex in step with swipes, so the select button saves the page
                // shown.
                selectedIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true, true);
        setContentView(R.layout.activity_lock_style_select);
        initViews();
        initListeners();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates one item per position on first use and keeps it for reuse.
     */
    class StyleAdapter extends PagerAdapter {
        private View[] itemViews;

        StyleAdapter() {
            itemViews = new View[styleDrawables.length];
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = itemViews[position];
            if (itemView == null) {
                // Inflated with no parent; the pager's container adds it below.
                itemView = LayoutInflater.from(LockStyleSelectActivity.this).inflate(R.layout.adapter_item_lock_style,null);
                itemViews[position] = itemView;
            }
            ImageView imageView = itemView.findViewById(R.id.lock_style_img);
            // The image is set again on each call, because destroyItem clears it.
            imageView.setImageResource(styleDrawables[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(itemView);

            return itemView;
        }

        public void destroyItem(ViewGroup container, int position,
                      Object object) {
            View itemView = itemViews[position];
            // A null slot means the position was never built, so there is nothing to remove.
            if(itemView != null){
                ImageView imageView = itemView.findViewById(R.id.lock_style_img);
                container.removeView(itemView);
                if (imageView != null) imageView.setImageDrawable(null);
            }

        }

        /**
         * instantiateItem returns the item view itself, so a reference match is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getCount() {
            return styleDrawables.length;
        }
    }
}
