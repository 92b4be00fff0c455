/*
 * Builds a 4 x 3 grid of square TextView keys in code, starting a new horizontal row for every
 * three entries of KEY_ORDER, and reports each tap by the number stored in the key's tag. Digit
 * keys are also kept in numKeys so their backgrounds can be swapped later; the int the listener
 * returns is not used here.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.common.DisplayUtils;
import com.peltatec.lockscreenbase.R;

/**
 * Number pad in phone order: 1-9, then 0 and delete on the last row. Each key is handed to the
 * KeyInputListener, delete as -1.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {

	public interface KeyInputListener {
		int onKeyInput(int number);
	}

	public static final int KEY_DELETE = -1;

	// -2 leaves the first cell of the last row empty
	private static final int[] KEY_ORDER = { 1, 2, 3, 4, 5, 6, 7, 8, 9, -2, 0, KEY_DELETE };

	/**
	 * Indexed by digit, not by grid position: numKeys[0] is the key on the last row.
	 */
	private final TextView[] numKeys = new TextView[10];

	private KeyInputListener keyInputListener;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// four rows of 80dp, so that the pad fits under the tips on a 470dp high screen
		int keySize = DisplayUtils.dpToPx(64, getResources().getDisplayMetrics());
		// A 64dp key gets 8dp on every side, so each key takes 80dp of width and of height.
		int margin = keySize / 8;

		LinearLayout row = null;
		for (int i = 0; i < KEY_ORDER.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			int number = KEY_ORDER[i];
			TextView key = new TextView(context);
			key.setGravity(Gravity.CENTER);
			key.setTextColor(Color.WHITE);
			// the shadow keeps the digit readable on light key images
			key.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			// Entries below KEY_DELETE, such as -2, get no text, background, tag or listener, yet
			// still take up a cell.
			if (number >= 0) {
				key.setText(String.valueOf(number));
				key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
				key.setBackgroundColor(0x55FFFFFF);
				numKeys[number] = key;
			} else if (number == KEY_DELETE) {
				key.setText(R.string.lock_key_delete);
				key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			// Digits and delete carry their number as tag; onClick casts the tag back to Integer,
			// so every clickable key must have one.
			if (number >= KEY_DELETE) {
				key.setTag(number);
				key.setOnClickListener(this);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keySize, keySize);
			params.setMargins(margin, margin, margin, margin);
			row.addView(key, params);
		}
	}

	@Override
	public void onClick(View key) {
		if (keyInputListener != null) {
			keyInputListener.onKeyInput((Integer) key.getTag());
		}
	}

	public void setKeyInputListener(KeyInputListener listener) {
		keyInputListener = listener;
	}

	/**
	 * Backgrounds of the digit keys, indexed by digit.
	 */
	@SuppressWarnings("deprecation")
	public void setKeyboardNumDrawableArr(Drawable[] drawableArr) {
		for (int i = 0; i < numKeys.length; i++) {
			// drawableArr needs at least 10 entries; entry i replaces the translucent background
			// of digit i.
			numKeys[i].setBackgroundDrawable(drawableArr[i]);
		}
	}
}
