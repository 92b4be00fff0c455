/*
 * Contract for indicator views: one call binds the indicator to a pager.
 */
package com.peltatec.uilib.view;

import android.support.v4.view.ViewPager;

/**
 * A view that shows the pages of a ViewPager and follows its current page.
 */
public interface PageIndicator {
    void setViewPager(ViewPager viewPager);
}
