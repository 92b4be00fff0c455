/*
 * Shows a flat list of wallpapers as a two-column grid in which each list row holds two items in a
 * row. getCount reports rows rather than items, and getRowItems slices the flat list for one row.
 * bindItems gives each half its item, its index in the flat list and the click listener set
 * through setListener. ViewHolder fixes the cell size once for each inflated row, from the screen
 * width.
 */
package com.dorrelia.lockscreen.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltatec.uilib.adapter.BaseListAdapter;
import com.peltatec.common.utils.ScreenUtils;
import com.dorrelia.lockscreen.R;
import com.dorrelia.lockscreen.wallpaper.model.WallpaperItem;
import com.dorrelia.lockscreen.wallpaper.view.WallpaperGridLayout;

import java.util.List;

public class WallpaperAdapter extends BaseListAdapter<WallpaperItem> {
    private WallpaperGridLayout.OnWallpaperClickListener listener;

    public WallpaperAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Two items per row, rounded up so an odd last item still gets a row: 5 items give
        // ceil(2.5) = 3 rows.
        return items == null ? 0 : (int) Math.ceil(items.size() / 2.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // A view is inflated only when the list has none to recycle, and the holder is kept in
            // its tag so reuse skips findViewById and resizing.
            convertView = LayoutInflater.from(context).inflate(R.layout.wallpaper_grid_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds its earlier items until bindItems rebinds both cells
            // below.
            holder = (ViewHolder) convertView.getTag();
        }

        prepareHolder(holder);
        bindItems(position, holder);

        return convertView;
    }

    private void prepareHolder(ViewHolder holder) {

    }

    private void bindItems(int position, ViewHolder holder) {
        List<WallpaperItem> rowItems = getRowItems(position);

        if (rowItems != null && rowItems.size() != 0) {
            holder.root.setVisibility(View.VISIBLE);

            WallpaperItem left = null, right = null;

            // Case 2 falls through into case 1, so a full row sets both sides; a one-item row
            // leaves right as null and sets no listener on the right cell.
            switch (rowItems.size()) {
                case 2:
                    right = rowItems.get(1);
                    holder.rightItem.setWallpaperClickListener(listener);
                case 1:
                    left = rowItems.get(0);
                    holder.leftItem.setWallpaperClickListener(listener);
                    break;
            }

            // Both cells are bound on every call, the right one with null when the row has a
            // single item; the indices are flat-list positions, so row 3 binds items 6 and 7.
            holder.leftItem.bindWallpaper(left, position * 2);
            holder.rightItem.bindWallpaper(right, position * 2 + 1);
        } else {
            // An out-of-range or empty row is hidden instead of being bound.
            holder.root.setVisibility(View.GONE);
        }
    }

    protected List<WallpaperItem> getRowItems(int index) {
        final int rowCount = getCount();

        // Rows past the end give null, which bindItems turns into a hidden row.
        if (index >= rowCount) {
            return null;
        }

        int fromIndex = index * 2;
        // Only the last row may be short: with 5 items, row 2 runs from 4 to size 5 and holds one
        // item, while row 1 runs from 2 to 4.
        int toIndex = index == rowCount - 1 ? items.size() : (index + 1) * 2;

        // subList is a view backed by items, so the list must not change structurally while the
        // row is in use.
        return items.subList(fromIndex, toIndex);
    }

    /**
     * 图片点击侦听
     */
    public void setListener(WallpaperGridLayout.OnWallpaperClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        public View root;
        public WallpaperGridLayout leftItem;
        public WallpaperGridLayout rightItem;

        ViewHolder(View itemView) {
            root = itemView;

            leftItem = itemView.findViewById(R.id.material_item0);
            rightItem = itemView.findViewById(R.id.material_item1);

            //动态设置图片的宽高
            int imageWidth = ScreenUtils.getScreenWidth() / 2;
            // Each cell is half the screen wide, at a 9:14 width-to-height ratio; a 1080 px screen
            // gives 540 x 840.
            int imageHeight = imageWidth * 14 / 9;
            // The cast requires the cell's parent in the layout to be a LinearLayout, or a
            // ClassCastException follows.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftItem.getLayoutParams();

            lp.width = imageWidth;
            lp.height = imageHeight;

            // Both cells take the same params object, so they always end up the same size.
            leftItem.setLayoutParams(lp);
            rightItem.setLayoutParams(lp);
        }
    }
}
