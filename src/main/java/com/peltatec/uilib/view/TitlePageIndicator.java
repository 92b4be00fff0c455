/*
 * Builds one equally wide TextView per adapter page and keeps their colours in step with the
 * pager, so binding, swiping and tapping a title all end in markTitle.
 */
package com.peltatec.uilib.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.uilib.R;

/**
 * A row of the pager adapter's page titles. The current page's title is marked in its own colour,
 * and a tap on a title selects that page.
 */
public class TitlePageIndicator extends LinearLayout implements PageIndicator {
    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(final ViewPager viewPager) {
        // Drops titles from an earlier binding, so calling this again rebuilds the row, e.g. after
        // the page count changes.
        removeAllViews();
        // The pager must already have its adapter; titles are read once here, not when the adapter
        // later changes.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Replaces any listener set on the pager through the same method, so the pager reports
        // page changes only to this indicator that way.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTitle(position);
            }
        });
        // Colours the starting page at once, since no page change is reported for it.
        markTitle(viewPager.getCurrentItem());
    }

    private void markTitle(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            int color = i == position ? R.color.page_indicator_title_selected : R.color.page_indicator_title;
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(color));
        }
    }
}
