package com.dorrelia.lockscreen;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float scaleFactor = 0.8f;
        // Clamps to [-1, 1], so scale runs from 0.8 one page off to 1.0 centred. Position 0.5
        // gives 0.9.
        position = position < -1 ? -1 : position > 1 ? 1 : position;
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (1 - scaleFactor) / 1;
        float scaleValue = scaleFactor + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        // Only below API 19 does each call also request layout of the parent.
        if (Build.VERSION.SDK_INT < 19) {
            view.getParent().requestLayout();
        }
    }
}
