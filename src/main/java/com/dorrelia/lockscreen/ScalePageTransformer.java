/*
 * Shrinks ViewPager pages as they move away from the centre, from full size at the centre to 0.8
 * at one page away.
 */
package com.dorrelia.lockscreen;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float minScale = 0.8f;
        position = position < -1 ? -1 : position > 1 ? 1 : position;
        float closeness = position < 0 ? 1 + position : 1 - position;

        float slope = (1 - minScale) / 1;
        // Position is clamped to [-1, 1], so at -0.5 closeness is 0.5 and the scale is 0.9.
        float scaleValue = minScale + closeness * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.getParent().requestLayout();
        }
    }
}
