/*
 * Moves views up to clear the navigation bar by adding the bar's system height to their bottom
 * margin.
 */
package com.peltatec.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.peltatec.common.utils.ScreenUtils;

public class LayoutUtils {
    public static void adjustLayout(Context context, View view) {
        // No extra spacing beyond the bar.
        adjustLayout(context, view, 0);
    }

    /**
     * Raises a view that sits at the bottom of a screen drawn under the navigation bar: its bottom
     * margin grows by the bar's height, when the device shows one, plus extra px.
     */
    public static void adjustLayout(Context context, View view, int extra) {
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            // Views whose layout params carry no margins are left unchanged.
            return;
        }
        Resources res = context.getResources();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int barHeight = 0;
        if (!ScreenUtils.hasHardKey(res)) {
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            // The id is 0 when the system defines no such dimension, and the bar then counts as 0.
            barHeight = id == 0 ? 0 : res.getDimensionPixelSize(id);
        }
        // This adds to the current margin, so calling it twice on one view raises the view twice.
        params.bottomMargin += barHeight + extra;
        // Setting the params again makes the view lay itself out anew with the new margin.
        view.setLayoutParams(params);
    }
}
