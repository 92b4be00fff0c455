/*
 * Builds a two-button alert dialog from a layout, sized to a fraction of the screen width, with
 * fluent setters for the message and the button labels. Both buttons dismiss the dialog first and
 * then report to a single DialogInterface.OnClickListener, with which = 0 for left and 1 for
 * right. Title and message start hidden; setMessage reveals the message, and nothing here shows
 * the title or the icons. show does nothing when the activity is finishing.
 */
package com.peltatec.uilib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.uilib.R;

public class AlertDialogHelper {
    private Activity activity;
    private Dialog dialog;
    private ImageView aboveTitleIcon;
    private ImageView belowTitleIcon;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private DialogInterface.OnClickListener clickListener;

    public AlertDialogHelper(Activity activity) {
        // Style and content layout must be in place before the findViewById calls below, because
        // those search the content view.
        dialog = new Dialog(activity, R.style.free_dialog);
        this.activity = activity;
        dialog.setContentView(R.layout.dialog_alert);
        Configuration cf = activity.getResources().getConfiguration();
        boolean isLandscape = false;

        DisplayMetrics dm = new DisplayMetrics();
        // Only landscape changes the width rate; portrait, square and undefined all keep 0.8.
        switch (cf.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
        WindowManager manager = dialog.getWindow().getWindowManager();
        // Fills dm with the default display's size in pixels.
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        double rate = isLandscape ? 0.5 : 0.8;
        // Example: a portrait screen 1080 px wide gives 864 px, and a landscape screen 2340 px
        // wide gives 1170 px.
        params.width = (int) (rate * dm.widthPixels);
        dialog.getWindow().setAttributes(params);
        // Outside taps leave the dialog open; the buttons close it, and the back key still cancels
        // it by default.
        dialog.setCanceledOnTouchOutside(false);
        aboveTitleIcon = dialog.findViewById(R.id.above_title_iv);
        belowTitleIcon = dialog.findViewById(R.id.below_title_iv);
        titleView = dialog.findViewById(R.id.dialog_title_tv);
        messageView = dialog.findViewById(R.id.dialog_message_tv);
        // Lets links inside the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        leftButton = dialog.findViewById(R.id.dialog_left_btn);
        rightButton = dialog.findViewById(R.id.dialog_right_btn);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener already sees
                // it closed; 0 marks the left button.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    // 1 marks the right button, which callers such as PermissionDialogHelper check
                    // for.
                    clickListener.onClick(dialog, 1);
                }
            }
        });
    }

    public AlertDialogHelper setRightText(int resId) {
        rightButton.setText(resId);
        return this;
    }

    public AlertDialogHelper setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public AlertDialogHelper setLeftText(int resId) {
        leftButton.setText(resId);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public AlertDialogHelper setMessage(int resId) {
        // Takes a string resource id; an int that is not one throws Resources.NotFoundException.
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

}
