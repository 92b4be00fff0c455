/*
 * Sets, changes or removes a four-digit passcode through a small step machine. initListeners reads
 * the saved passcode and starts at step 0 (verify old) or step 1 (choose new). The keypad listener
 * collects digits, and once four are typed it acts according to the current step and then clears
 * the buffer. setStep updates the prompt and index points; codes 3 and 4 are transient codes that
 * shake and fall back to step 0 or 1, and code 5 saves the passcode and finishes. The operate_type
 * extra decides what a correct old passcode leads to.
 */
package com.dorrelia.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.view.PasswordView;
import com.peltatec.uilib.BaseActivity;

public class PasswordSettingActivity extends BaseActivity {

	private PasswordView passwordView;
	private TextView tipsView;
	private String savedPassword;
	private String newPassword = "";
	/**
	 * From the operate_type extra: 0 turns security off, 2 verifies and then opens pattern setup,
	 * and any other value goes on to choose a new passcode.
	 */
	private int operateType = 0;
	private LinearLayout indexContainer;
	/**
	 * Steps 0, 1 and 2 are held here; setStep turns the codes 3 and 4 back into 0 or 1, and code 5
	 * finishes the activity.
	 */
	private int step = 0;

	// Shows four index points, the first num of them selected
	private void showIndexPoints(int num) {
		// All four points are rebuilt on every call, so the row always shows the current count.
		// For example, num = 2 gives two selected points followed by two normal ones.
		indexContainer.removeAllViews();
		// Point size and spacing are converted from dp to pixels for the current screen density.
		int pointSize = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
						getResources().getDisplayMetrics());
		int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30, getResources().getDisplayMetrics());
		for (int i = 0; i < 4; i++) {
			if (num > 0 && i < 4) {
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						pointSize, pointSize);
				// Only the last point has no right margin, so the row has no trailing gap.
				if (i < 3) {
					params.rightMargin = space;
				}
				point.setImageResource(R.drawable.password_input_index_point_selected);
				indexContainer.addView(point, params);
				num--;
			} else if (i < 4) {
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						pointSize, pointSize);
				if (i < 3) {
					params.rightMargin = space;
				}
				point.setImageResource(R.drawable.password_input_index_point_normal);
				indexContainer.addView(point, params);
			}
		}
	}

	@Override
	protected void initViews() {
		tipsView = findViewById(R.id.curr_tips);
		passwordView = findViewById(R.id.password_view);
		indexContainer = findViewById(R.id.password_key_index);
	}

	@Override
	protected void initListeners() {
		// The operate type and saved passcode must be read before setStep, because the starting
		// step depends on the saved passcode.
		operateType = getIntent().getIntExtra("operate_type", 0);
		savedPassword = PrefUtils.getString(R.string.pref_key_security_password_s, null);
		if (savedPassword == null) {
			step = 1;
		} else {
			step = 0;
		}
		setStep(step);
		// newPassword is still "" here, so this shows four empty points.
		showIndexPoints(newPassword.length());
	}

	@Override
	protected void initData() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 某個數字按鍵的監聽器
		passwordView.setKeyInputListener(new PasswordView.KeyInputListener() {
			// This buffer belongs to the listener and holds the digits typed so far. newPassword
			// keeps the first entry of the new passcode for step 2 to compare.
			private String buffer = "";

			@Override
			public int onKeyInput(int num) {
				// On an empty buffer the delete key does nothing.
				if (num == PasswordView.KEY_DELETE) {
					if (buffer != null && buffer.length() > 0) {
						buffer = buffer.substring(0, buffer.length() - 1);
						showIndexPoints(buffer.length());
					}
				} else {
					buffer += num;
					showIndexPoints(buffer.length());
					// An entry is judged only when it reaches exactly four digits.
					if (newPassword != null && buffer.length() == 4) {
						switch (step) {
						case 0:
							if (buffer.equals(savedPassword)) {
								if (operateType == 0) {
									// Turning security off clears both the passcode and the
									// pattern.
									PrefUtils.putString(R.string.pref_key_security_password_s,
											null);
									PrefUtils.putString(R.string.pref_key_security_pattern_s,
											null);
									Toast.makeText(
											getApplicationContext(),
											R.string.str_passcode_setting_turn_off_success,
											Toast.LENGTH_LONG).show();
									finish();
								} else if (operateType == 2) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											PatternSettingActivity.class);
									startActivity(intent);
									finish();
								} else {
									setStep(1);
								}
							} else {
								setStep(3);
							}
							break;
						case 1:
							// The first entry is kept in newPassword so that step 2 can compare
							// the confirmation against it.
							newPassword = buffer;
							setStep(2);
							break;
						case 2:
							if (buffer.equals(newPassword)) {
								setStep(5);
							} else {
								setStep(4);
							}
							break;
						case 3:
							if (buffer.equals(savedPassword)) {
								setStep(1);
							} else {
								setStep(3);
							}
							break;
						default:
							break;
						}
						// The buffer is reset after every judged entry, whatever the outcome, so
						// the next key press starts a new entry.
						buffer = "";
					}
				}
				return 0;
			}
		});
	}

	public void setStep(int step) {
		this.step = step;
		switch (step) {
		case 0:
			tipsView.setText(R.string.str_passcode_setting_enter_old);
			showIndexPoints(0);
			break;
		case 1:
			tipsView.setText(R.string.str_passcode_setting_choose_pc);
			showIndexPoints(0);
			break;
		case 2:
			tipsView.setText(R.string.str_passcode_setting_confirm_pc);
			showIndexPoints(0);
			break;
		case 3:
			// wrong old passcode: ask for it again
			this.step = 0;
			showIndexPoints(0);
			shakeError();
			tipsView.setText(R.string.str_passcode_setting_enter_old);
			break;
		case 4:
			// confirmation mismatch: choose a new passcode again
			this.step = 1;
			showIndexPoints(0);
			shakeError();
			tipsView.setText(R.string.str_passcode_setting_choose_pc);
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					R.string.str_passcode_setting_success, Toast.LENGTH_LONG)
					.show();
			// Saving a passcode also clears any pattern, so at most one unlock method is stored.
			PrefUtils.putString(R.string.pref_key_security_password_s, newPassword);
			PrefUtils.putString(R.string.pref_key_security_pattern_s, null);
			finish();
		default:
			break;
		}
	}

	public void shakeError() {
		Animation shake = AnimationUtils.loadAnimation(this,
				R.anim.input_error_anim);
		indexContainer.startAnimation(shake);
		LockScreenUtils.vibrate(this, 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucent(true, true);
		setContentView(R.layout.activity_password);

		// Views must be found before initListeners, because setStep and showIndexPoints use
		// tipsView and indexContainer.
		initViews();
		initListeners();
		initData();
	}
}
