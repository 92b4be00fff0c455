/*
 * Builds a dialog whose body is a vertical run of text rows made from Item objects. It takes 70%
 * of the screen width in portrait and 50% otherwise, and an outside tap closes it. setItems adds a
 * 50 dp row for each item, with a 1 px divider between rows, and wires each row to report its item
 * id to the ItemClickListener. Gravity is read when rows are built, so setGravity must come before
 * setItems; the listener is read at click time. A row click does not dismiss the dialog.
 */
package com.peltatec.uilib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.common.utils.ScreenUtils;
import com.peltatec.uilib.R;

import java.util.List;

public class ListDialog {
    private Activity activity;
    private Dialog dialog;
    private LinearLayout itemLayout;
    /**
     * ARGB default text colour, used when an item's color is -1.
     */
    private int textColor = 0xff262626;
    /**
     * Passed to setTextSize, which treats the value as scaled pixels.
     */
    private int textSize = 14;
    private ItemClickListener itemClickListener;
    private int gravity = Gravity.CENTER;

    public ListDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.free_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.dialog_item_list);
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only landscape picks 0.5; portrait, square and undefined all use 0.7.
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = dialog.getWindow().getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        double rate = isLandscape ? 0.5 : 0.7;
        // Example: a portrait screen 1080 px wide gives 756 px.
        params.width = (int) (rate * dm.widthPixels);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        itemLayout = dialog.findViewById(R.id.dialog_item_layout);
    }

    private TextView createItemView(Item item) {
        TextView tv = new TextView(activity);
        tv.setText(item.text);
        // The tag holds the item id boxed as an Integer.
        tv.setTag(item.id);
        // -1 selects the dialog default; Item() leaves color at 0, which is applied as it stands
        // and is fully transparent.
        tv.setTextColor(item.color == -1 ? textColor : item.color);
        tv.setGravity(gravity);
        int dp10 = ScreenUtils.dpToPx(10f);
        // Padding is horizontal only; the row height comes from the 50 dp row params.
        tv.setPadding(dp10, 0, dp10, 0);
        tv.setTextSize(textSize);
        return tv;
    }

    public ListDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ListDialog setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void setItems(List<Item> items) {
        // A null list leaves the layout untouched, and each call appends to the rows already there
        // without clearing them.
        if (items != null) {
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(50f));
            // These two params objects are shared by every row and divider; the divider height of
            // 1 is in pixels.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            int idx=0;
            for (final Item item:items) {
                View v = createItemView(item);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // item is captured per row, so each row reports its own id, which
                            // defaults to -1 when no constructor sets it.
                            itemClickListener.onItemClick(item.id);
                        }
                    }
                });
                itemLayout.addView(v, itemParams);
                idx++;
                // divider between items, not after the last one
                if (idx != items.size()) {
                    View line = new View(activity);
                    line.setBackgroundColor(0xffdfdfdf);
                    line.setLayoutParams(lParams);
                    itemLayout.addView(line, lParams);
                }
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Item {
        public Item() {
        }

        public Item(int id, String text) {
            // A color of -1 makes createItemView use the dialog's textColor.
            this(id, text, -1);
        }

        public Item(int id, String text, int color) {
            this.id = id;
            this.text = text;
            this.color = color;
        }

        /**
         * Field initializers run before the constructor body, so the id argument replaces this -1.
         */
        public int id = -1;
        public String text;
        public int color;
    }

    public interface ItemClickListener {
        void onItemClick(int id);
    }
}
