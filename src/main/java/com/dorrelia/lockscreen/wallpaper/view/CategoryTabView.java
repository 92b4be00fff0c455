/*
 * Provides a category tab whose text colour follows the view's selected state, so the bar only
 * needs to call setSelected.
 */
package com.dorrelia.lockscreen.wallpaper.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TextView;

import com.peltatec.common.utils.ScreenUtils;
import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperCategory;

/**
 * One tab of the category bar: shows the category's name, in another colour while selected.
 */
public class CategoryTabView extends TextView {
    private WallpaperCategory category;

    public CategoryTabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // ScreenUtils converts with the system display metrics, giving 12dp of side padding.
        int padding = ScreenUtils.dpToPx(12);
        setPadding(padding, 0, padding, 0);
        setTextSize(16);
        Resources res = context.getResources();
        // A ColorStateList takes the first state set that matches, so the selected entry comes
        // first and the empty set matches every other state.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{res.getColor(R.color.category_tab_selected), res.getColor(R.color.category_tab_normal)}));
    }

    public WallpaperCategory getCategory() {
        return category;
    }

    public void setCategory(WallpaperCategory category) {
        this.category = category;
        // category must be non-null, and its name becomes the tab text.
        setText(category.name);
    }
}
