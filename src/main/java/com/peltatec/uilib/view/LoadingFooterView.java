/*
 * A centred row of a small spinner and a text label, driven by the list through the
 * DataLoadDisplayer methods; each method sets both children's visibility and, where shown, the
 * label text, so they can be called in any order.
 */
package com.peltatec.uilib.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltatec.common.utils.ScreenUtils;
import com.peltatec.uilib.R;

/**
 * The list's footer: a spinner with "loading" while a page loads (onResume), "no more" once the
 * last page is in (onPause), and nothing when a load is done (onDestroy).
 */
public class LoadingFooterView extends LinearLayout implements PeltaTecListView.DataLoadDisplayer {
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dpToPx(10);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        int size = ScreenUtils.dpToPx(24);
        addView(progressBar, new LayoutParams(size, size));

        textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.loading_footer_text));
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);

        // Starts in the empty state, so a freshly added footer shows neither spinner nor text.
        onDestroy();
    }

    @Override
    public void onResume() {
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.loading_more);
        textView.setVisibility(VISIBLE);
    }

    @Override
    public void onPause() {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.no_more_items);
        textView.setVisibility(VISIBLE);
    }

    @Override
    public void onDestroy() {
        progressBar.setVisibility(GONE);
        // The label keeps its last text but is hidden; onResume and onPause set the text again
        // before showing it.
        textView.setVisibility(GONE);
    }
}
