/*
 * Shows a full-screen dialog listing string items as tappable rows, each with a check icon marking
 * the selected one. setItems builds the rows in code, createItemView makes each row, and dpToPx
 * converts the dp sizes to pixels for the current display. Tapping a row reports its index to the
 * listener set by setItemSelectedListener and then dismisses the dialog. The cancel button and the
 * outer layout dismiss it without reporting anything.
 */
package com.peltatec.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.common.Callbacks;
import com.peltatec.uilib.R;

public class ItemSelectDialog extends Dialog implements View.OnClickListener {
    private LinearLayout itemLayout;
    private TextView titleView;
    /**
     * Receives the index of the tapped row; it may stay null, and then a tap only dismisses the
     * dialog.
     */
    private Callbacks.Callback<Integer, Void> listener;

    public ItemSelectDialog(Context context) {
        super(context, R.style.lock_dialog_style);
        setContentView(R.layout.dialog_item_select);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        titleView = this.findViewById(R.id.title_tv);
        itemLayout = this.findViewById(R.id.item_layout);
        // The outer layout, the content layout and the cancel button all route to onClick, which
        // tells them apart by id.
        this.findViewById(R.id.dialog_layout).setOnClickListener(this);
        this.findViewById(R.id.view_layout).setOnClickListener(this);
        this.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
    }

    private int dpToPx(float dp) {
        // The result is truncated to int: 0.5dp at a density of 3.0 gives 1.5, which is stored as
        // 1 pixel.
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    private View createItemView(String itemName, int idx, boolean checked) {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.setBackgroundResource(R.drawable.dialog_item_bg_selector);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(dpToPx(20), dpToPx(10), dpToPx(10), dpToPx(10));
        layout.setLayoutParams(params);
        TextView titleText = new TextView(getContext());
        // Zero width with weight 1 lets the text take all the width left after the 25dp icon and
        // the padding.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1;
        titleText.setTextColor(0xff1e2021);
        titleText.setTextSize(15);
        titleText.setText(itemName);
        layout.addView(titleText, titleParams);
        ImageView checkIcon = new ImageView(getContext());
        LinearLayout.LayoutParams checkIconParams = new LinearLayout.LayoutParams(dpToPx(25), dpToPx(25));
        if (checked) {
            checkIcon.setImageResource(R.drawable.dialog_item_selected);
        } else {
            checkIcon.setImageResource(R.drawable.dialog_item_unselected);
        }
        layout.addView(checkIcon, checkIconParams);
        return layout;
    }

    public void setItemSelectedListener(Callbacks.Callback<Integer, Void> listener) {
        this.listener = listener;
    }

    /**
     * Rows are appended to itemLayout without clearing it, so each call adds to the rows already
     * there. A selectedIdx outside 0 to items.length - 1, such as -1, leaves every row unchecked.
     */
    public void setItems(String title, String[] items, int selectedIdx) {
        this.titleView.setText(title);
        for (int i = 0; i < items.length; i++) {
            boolean checked = i == selectedIdx;
            View view = createItemView(items[i], i, checked);
            // Copied into a final local so each row's click handler keeps its own index rather
            // than the loop variable.
            final int idx = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The listener runs before dismiss is called.
                        listener.call(idx);
                    }
                    dismiss();
                }
            });
            itemLayout.addView(view);
            // Separators go only between rows: three items give two lines, and one item gives
            // none.
            if (i != items.length - 1) {
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0.5f));
                View line = new View(getContext());
                lineParams.leftMargin = dpToPx(10);
                lineParams.rightMargin = dpToPx(10);
                line.setBackgroundColor(0xffd0d5df);
                itemLayout.addView(line, lineParams);
            }
        }
    }

    // Any click except one on the content area closes the dialog
    public void onClick(View v) {
        if (v.getId() != R.id.view_layout) {
            dismiss();
        }
    }
}
