/*
 * Full-screen rating prompt: the window takes the display's whole pixel size, while the inner
 * dialog_layout panel is 75% wide in portrait and 50% otherwise. The exit, ignore and rate buttons
 * forward to one listener without closing the dialog, so callers decide when to call dismiss. The
 * poor icon's AnimationDrawable starts on every show and stops on dismiss. An outside click closes
 * the dialog only when dismissOnOutsideClick is true, and that flag starts false.
 */
package com.peltatec.uilib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.uilib.R;

public class RateDialog implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private View outsideLayout;
    private TextView exitButton;

    public RateDialog hideIgnoreButton() {
        // GONE removes the button from the layout rather than just hiding it.
        ignoreButton.setVisibility(View.GONE);
        return this;
    }

    private TextView rateButton;
    private TextView ignoreButton;
    private DialogInterface.OnClickListener listener;
    private ImageView poorIcon;
    private AnimationDrawable animation;
    private boolean dismissOnOutsideClick = false;

    public RateDialog setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public RateDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.free_dialog);
        dialog.setContentView(R.layout.dialog_rate);
        Configuration cf = activity.getResources().getConfiguration();
        boolean isLandscape = cf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = dialog.getWindow().getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window covers the whole display in pixels, so outside_layout can receive taps.
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        dialog.getWindow().setAttributes(params);
        RelativeLayout dlgLayout = dialog.findViewById(R.id.dialog_layout);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) dlgLayout.getLayoutParams();
        // Example: a portrait screen 1080 px wide gives 810 px; the cast truncates any fraction.
        lParams.width = (int) ((isLandscape ? 0.5f : 0.75f) * dm.widthPixels);
        dlgLayout.setLayoutParams(lParams);

        outsideLayout = dialog.findViewById(R.id.outside_layout);
        exitButton = dialog.findViewById(R.id.btn_exit);
        rateButton = dialog.findViewById(R.id.btn_rate);
        ignoreButton = dialog.findViewById(R.id.btn_ignore);
        poorIcon = dialog.findViewById(R.id.icon_poor);

        exitButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
    }

    public RateDialog hideExitButton() {
        exitButton.setVisibility(View.GONE);
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            if (animation == null) {
                // Throws ClassCastException unless icon_poor holds an AnimationDrawable; the
                // drawable is fetched once and then reused.
                animation = (AnimationDrawable) poorIcon.getDrawable();
            }
            animation.start();
            dialog.show();

        }
    }

    public void dismiss() {
        // animation stays null until the first show.
        if (animation != null) animation.stop();
        dialog.dismiss();
    }

    // listener receives 1 for exit, 0 for ignore and 2 for rate
    @Override
    public void onClick(View v) {
        if (v == outsideLayout) {
            // Calls dialog.dismiss directly rather than dismiss(), so this path leaves the
            // animation running.
            if (dismissOnOutsideClick) dialog.dismiss();
        } else if (this.listener != null) {
            // No button dismisses the dialog, and with no listener set a button tap does nothing.
            if (v == exitButton) this.listener.onClick(dialog, 1);
            else if (v == ignoreButton)
                this.listener.onClick(dialog, 0);
            else if (v == rateButton)
                this.listener.onClick(dialog, 2);
        }
    }
}
