/*
 * An ImageView that acts as an on/off switch: each click flips the state and swaps between two
 * drawables. The drawables come from the backgroundOn and backgroundOff attributes, or from the
 * library's switch_on and switch_off defaults.
 */
package com.peltatec.uilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.peltatec.uilib.R;

public class SwitchView extends ImageView implements View.OnClickListener {
    private boolean checked = false;
    private OnCheckedChangeListener listener;
    private int onResId = 0;
    private int offResId = 0;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchViewStyleable);
        onResId = array.getResourceId(R.styleable.SwitchViewStyleable_backgroundOn, R.drawable.switch_on);
        offResId = array.getResourceId(R.styleable.SwitchViewStyleable_backgroundOff, R.drawable.switch_off);
        array.recycle();
        // No listener exists yet, so this initial off state notifies nobody.
        setChecked(checked);
        setOnClickListener(this);
    }

    public void onClick(View v) {
        checked = !checked;
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setImageResource(onResId);
        } else {
            setImageResource(offResId);
        }
        // The listener fires on every call, including clicks and calls that do not change the
        // state.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView v, boolean checked);
    }

}
