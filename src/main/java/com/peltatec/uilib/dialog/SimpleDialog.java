/*
 * Builds an AlertDialog whose whole body is a custom layout holding a title, a message, up to
 * three buttons, a close button and a content slot. Builder collects texts, listeners and an
 * optional custom view. create then inflates the layout through initView, fills the slot, and
 * shows each button only when its text was given. Button listeners are View.OnClickListener, not
 * dialog callbacks, so each shown button carries the dialog as its tag for the listener to reach
 * it.
 */
package com.peltatec.uilib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltatec.uilib.R;

public class SimpleDialog extends AlertDialog {

    private View contentView;

    public SimpleDialog(Context context) {
        super(context);
    }


    /**
     * Must run before anything reads contentView, and create calls it first. The layout is set
     * with zero spacing on all four sides.
     */
    public void initView(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.dialog_simple_color, null);
        setView(contentView, 0, 0, 0, 0);
    }


    public static class Builder {
        private Context context = null;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence titleText;
        private CharSequence messageText;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;
        private View.OnClickListener neutralListener;
        private int contentLayoutRes;
        private View customView;
        private int backgroundColor;


        /**
         * A null context throws a RuntimeException, so a Builder always holds a context.
         */
        public Builder(Context context) {
            this.context = context;
            if (context == null)
                throw new RuntimeException("context can not be null");
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }


        public Builder setTitle(CharSequence titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }


        /**
         * Each call makes a new SimpleDialog and inflates a fresh layout from the same builder
         * settings.
         */
        public SimpleDialog create() {
            final SimpleDialog dialog = new SimpleDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            dialog.initView(inflater);

            FrameLayout contentParent = dialog.contentView.findViewById(R.id.fl_dialog_content);
            // A custom view takes priority over contentLayoutRes. With neither set, the slot keeps
            // what the layout declares.
            if (customView != null) {
                contentParent.removeAllViews();
                contentParent.addView(customView);
            } else if (contentLayoutRes != 0) {
                contentParent.removeAllViews();
                // Passing contentParent as root attaches the inflated views to the slot directly.
                customView = inflater.inflate(contentLayoutRes, contentParent);

            }

            Button positiveBtn = dialog.contentView.findViewById(R.id.btn_positive);
            Button negativeBtn = dialog.contentView.findViewById(R.id.btn_negative);
            Button neutralBtn = dialog.contentView.findViewById(R.id.btn_neutral);
            Button tvClose = dialog.contentView.findViewById(R.id.tv_close);
            TextView tvTitle = dialog.contentView.findViewById(R.id.tv_title);
            TextView tvMessage = dialog.contentView.findViewById(R.id.tv_message);
            View btnDivider = dialog.contentView.findViewById(R.id.view_divider);
            // Only a non-null text makes the button visible, sets its label and binds its
            // listener; otherwise the button keeps its layout state.
            if (positiveText != null) {
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(positiveListener);
                positiveBtn.setVisibility(View.VISIBLE);
                // The tag lets the listener fetch the dialog through v.getTag() and dismiss it.
                positiveBtn.setTag(dialog);
            }

            if (negativeText != null) {
                negativeBtn.setText(negativeText);
                negativeBtn.setOnClickListener(negativeListener);
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setTag(dialog);
            }
            if (neutralText != null) {
                neutralBtn.setText(neutralText);
                neutralBtn.setOnClickListener(neutralListener);
                neutralBtn.setVisibility(View.VISIBLE);
                neutralBtn.setTag(dialog);
            }
            if (titleText != null) {
                tvTitle.setText(titleText);
            }
            // Unlike the other views, tvMessage is checked for null before use.
            if (messageText != null && tvMessage != null) {
                tvMessage.setText(messageText);
            }
            // A backgroundColor of zero means no tint. Any other value colors the buttons, the
            // divider, the title text and the close text alike.
            if (backgroundColor != 0) {
                positiveBtn.setBackgroundColor(backgroundColor);
                negativeBtn.setBackgroundColor(backgroundColor);
                neutralBtn.setBackgroundColor(backgroundColor);
                btnDivider.setBackgroundColor(backgroundColor);
                tvTitle.setTextColor(backgroundColor);
                tvClose.setTextColor(backgroundColor);
            }

            // The close button always dismisses the dialog, whatever buttons were configured.
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }


    }
}
