/*
 * Pattern counterpart of the passcode setup. PatternView reports each finished path to
 * onPathFinished, which turns the point indexes into a string and acts according to step. Step 0
 * verifies the saved pattern, step 1 records a new one, and step 2 confirms it. setStep maps the
 * transient codes 3 and 4 back to steps 0 and 2 with an error shake, and code 5 saves the pattern
 * and finishes.
 */
package com.dorrelia.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.LockScreenUtils;
import com.peltatec.lockscreenbase.view.PatternView;
import com.peltatec.uilib.BaseActivity;

import java.util.Iterator;
import java.util.Queue;

public class PatternSettingActivity extends BaseActivity implements
		PatternView.PointPathListener {
	/**
	 * Same meaning as in the passcode setup: 0 turns security off, 2 verifies and then opens
	 * passcode setup, and other values choose a new pattern.
	 */
	private int operateType = 0;

	private int step = 1;

	private String savedPattern;

	/**
	 * The first drawing of a new pattern; it is cleared each time step 1 is entered.
	 */
	private String newPattern;

	private TextView tipsView;

	private PatternView patternView;

	private void resetPatternView() {
		patternView.init(this);
		patternView.invalidate();
		patternView.clearPath();
	}

	@Override
	protected void initViews() {
		tipsView = findViewById(R.id.curr_tips);
		patternView = findViewById(R.id.pattern_view);
	}

	@Override
	protected void initListeners() {
		operateType = getIntent().getIntExtra("operate_type", 0);
		savedPattern = PrefUtils.getString(R.string.pref_key_security_pattern_s,
				null);
		if (savedPattern == null) {
			step = 1;
		} else {
			step = 0;
		}
		// setStep runs before setStyle, so in step 1 the view is reset before its dot images and
		// path style are applied.
		setStep(step);
		int width = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
		// Normal and selected dot images, the path colour, and a 12 dp path width converted to
		// pixels.
		patternView.setStyle(R.drawable.pattern_dot_normal,
				R.drawable.pattern_dot_selected, 0xCFFFFFFF, width);
	}

	@Override
	protected void initData() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		patternView.setPointPathListener(this);
	}

	@Override
	public boolean onPathFinished(Queue<Integer> indexQueue) {
		// the pattern is stored as the concatenated point indexes
		Iterator<Integer> iterator = indexQueue.iterator();
		// For example, a path through points 0, 4 and 8 gives the string "048", which is compared
		// with the saved pattern.
		String pattern = "";
		while (iterator.hasNext()) {
			int index = iterator.next();
			pattern += index;
		}
		// Returns true only when the confirmation matches; every other outcome returns false.
		switch (step) {
		case 0:
			if (pattern.equals(savedPattern)) {
				if (operateType == 0) {
					PrefUtils.putString(R.string.pref_key_security_password_s,
							null);
					PrefUtils.putString(R.string.pref_key_security_pattern_s,
							null);
					Toast.makeText(getApplicationContext(),
							R.string.str_passcode_setting_turn_off_success,
							Toast.LENGTH_LONG).show();
					finish();
				} else if (operateType == 2) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							PasswordSettingActivity.class);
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
			newPattern = pattern;
			setStep(2);
			break;
		case 2:
			if (pattern.equals(newPattern)) {
				setStep(5);
				// Returns right after setStep(5), which has already saved the pattern and finished
				// the activity.
				return true;
			} else {
				// On a mismatch the activity stays in step 2 and keeps newPattern, so only the
				// confirmation has to be redrawn; the passcode screen instead goes back to
				// choosing.
				setStep(4);
			}
			break;
		}
		return false;
	}

	public void setStep(int step) {
		this.step = step;
		switch (step) {
		case 0:
			tipsView.setText(R.string.str_confirm_saved_pattern);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			newPattern = null;
			tipsView.setText(R.string.str_draw_a_pattern);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			resetPatternView();
			break;
		case 2:
			tipsView.setText(R.string.str_draw_again);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			this.step = 0;
			shakeError();
			tipsView.setText(R.string.str_try_again);
			tipsView.setTextColor(getResources().getColor(R.color.red));
			break;
		case 4:
			this.step = 2;
			shakeError();
			tipsView.setText(R.string.str_try_again);
			tipsView.setTextColor(getResources().getColor(R.color.red));
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					R.string.str_passcode_setting_success, Toast.LENGTH_LONG)
					.show();
			// Saving a pattern clears the passcode, so at most one unlock method is stored.
			PrefUtils.putString(R.string.pref_key_security_password_s, null);
			PrefUtils.putString(R.string.pref_key_security_pattern_s, newPattern);
			finish();
			break;
		}
	}

	public void shakeError() {
		Animation shake = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.input_error_anim);
		// The error shake animates the tip text here, not a point row.
		tipsView.startAnimation(shake);
		LockScreenUtils.vibrate(this, 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucent(true, true);
		setContentView(R.layout.activity_pattern);

		initViews();
		initListeners();
		initData();
	}
}
