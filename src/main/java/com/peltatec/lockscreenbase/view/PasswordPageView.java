/*
 * Shows the four-digit password entry page: a PasswordView keypad, a row of four points showing
 * how many digits are entered, and a cancel button. Key presses build a buffer inside the keypad
 * listener. At four digits the buffer is compared with the password given to setPassword. A match
 * calls the owner's onUnlockSuccess; a miss shakes the points and clears them. Point images come
 * from setPointDrawables when set, otherwise from built-in drawables.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.R;
import com.peltatec.common.ui.LayoutUtils;

public class PasswordPageView extends RelativeLayout {

	private LockViewBase owner;

	private PasswordView passwordInput;
	private LinearLayout indexContainer;
	private TextView tipsText;

	private Drawable normalPointDrawable;
	private Drawable selectedPointDrawable;

	private String password;
	private boolean errorFeedback = true;

	public PasswordPageView(Context context, LockViewBase owner) {
		super(context);

		LayoutInflater.from(context).inflate(
				R.layout.layout_iseven_page_password, this);

		this.owner = owner;

		initViews();
		// Draws four empty points before any key is pressed.
		resetInput();

		bindListeners();
	}

	private void initViews() {

		tipsText = findViewById(R.id.curr_tips);
		indexContainer = findViewById(R.id.password_key_index);
		passwordInput = findViewById(R.id.password_view);

		LayoutUtils.adjustLayout(getContext(), findViewById(R.id.page_code_cancel));
	}

	private void resetInput() {
		setInputCount(0);
	}

	private void bindListeners() {
		findViewById(R.id.page_code_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						owner.onResetLock();
					}
				});
		
		passwordInput.setKeyInputListener(new PasswordView.KeyInputListener() {
			// Digits typed so far. The buffer lives only in this listener and is reset to empty
			// after every fourth digit.
			String inputBuffer = "";
			
			@Override
			public int onKeyInput(int number) {
				// A delete on an empty buffer does nothing.
				if (number == PasswordView.KEY_DELETE) {
					if (inputBuffer != null && inputBuffer.length() > 0) {
						inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
						setInputCount(inputBuffer.length());
					}
				} else {
					inputBuffer = inputBuffer + number;
					setInputCount(inputBuffer.length());
				
					// Only the fourth digit triggers a check, so only a four-character password
					// can ever match. For example, typing 1, 2, 3, 4 compares "1234".
					if (inputBuffer.length() == 4) {
						if (inputBuffer.equals(password)) {
							owner.onUnlockSuccess();
						} else {
							showInputError();
							setInputCount(0);
						}
						
						// The buffer is cleared after both outcomes; on a match the owner has
						// already been told.
						inputBuffer = "";
					}
				}
				
				return 0;
			}
		});
	}

	private void setInputCount(int enteredCount) {
		// The row is rebuilt from scratch on each call, so it always holds exactly four points.
		indexContainer.removeAllViews();

		int pointSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 17, getResources()
						.getDisplayMetrics());
		int marginRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());

		// entered digits first, the remaining slots as empty points
		for (int i = 0; i < 4; i++) {
			// Example: with enteredCount 2, this loop adds selected points at i=0 and i=1, then
			// the outer loop adds empty points at i=2 and i=3. With enteredCount 4, this loop
			// fills all four slots and the break ends the outer loop.
			while (enteredCount > 0 && i < 4) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						pointSize, pointSize);
				// The last point gets no right margin, so the row has no trailing gap.
				if (i < 3) {
					params.rightMargin = marginRight;
				}
				if (normalPointDrawable != null) {
					imageView.setImageDrawable(selectedPointDrawable);
				} else {
					imageView
							.setImageResource(R.drawable.password_input_index_point_selected);
				}
				indexContainer.addView(imageView, params);
				enteredCount--;
				i++;
			}
			if ((i >= 4))
				break;
			ImageView emptyPoint = new ImageView(getContext());
			LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(
					pointSize, pointSize);
			if (i < 3) {
				emptyParams.rightMargin = marginRight;
			}
			if (normalPointDrawable != null) {
				emptyPoint.setImageDrawable(normalPointDrawable);
			} else {
				emptyPoint.setImageResource(R.drawable.password_input_index_point_normal);
			}
			indexContainer.addView(emptyPoint, emptyParams);
			enteredCount--;
		}
	}
	
	public void showInputError() {
    	Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.input_error_anim);
    	indexContainer.startAnimation(shake);
		
		if (errorFeedback) {
			LockScreenUtils.vibrate(getContext(), 200);
		}
    }

	public void setPointDrawables(Drawable normal, Drawable selected) {
		this.normalPointDrawable = normal;
		this.selectedPointDrawable = selected;

		// Redraws the empty row at once, so the new images show without waiting for input.
		setInputCount(0);
	}

	public void setPassword(String value, boolean vibrate) {
		password = value;
		// The vibrate flag also decides whether showInputError vibrates for 200 ms.
		errorFeedback = vibrate;
	}

	public void setKeyboardNumDrawableArr(Drawable[] drawableArr) {
		passwordInput.setKeyboardNumDrawableArr(drawableArr);
	}

}
