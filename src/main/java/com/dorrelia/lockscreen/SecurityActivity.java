/*
 * Lets the user choose no lock, a passcode or a pattern. Each onResume re-reads the stored
 * passcode and pattern, derives the current type, marks it and saves it, so returning from a setup
 * screen refreshes the tags. A click opens the setup screen that matches the current type with an
 * operate_type: 0 verifies and turns off, 1 sets or changes, and 2 verifies the current method and
 * then opens the other one.
 */
package com.dorrelia.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltatec.common.PrefUtils;
import com.peltatec.uilib.BaseActivity;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reloaded from preferences on every resume through initListeners.
	 */
	String savedPassword;
	String savedPattern;

	private View nullItem;
	private View passwordItem;
	private View patternItem;
	private View nullTag;
	private View passwordTag;
	private View patternTag;
	boolean configured = false;
	/**
	 * Derived from which secret is stored and compared with the integer resources on each click.
	 */
	int selectedType;

	private void updateSelectionTags(int selectType) {
		// Exactly one tag is made visible; a value that matches none of the three leaves all tags
		// unchanged.
		if (selectType == PrefUtils.getIntegerRes(
				R.integer.pref_value_security_type_none)) {
			nullTag.setVisibility(View.VISIBLE);
			passwordTag.setVisibility(View.GONE);
			patternTag.setVisibility(View.GONE);
		} else if (selectType == PrefUtils.getIntegerRes(
				R.integer.pref_value_security_type_password)) {
			nullTag.setVisibility(View.GONE);
			passwordTag.setVisibility(View.VISIBLE);
			patternTag.setVisibility(View.GONE);
		} else if (selectType == PrefUtils.getIntegerRes(
				R.integer.pref_value_security_type_pattern)) {
			nullTag.setVisibility(View.GONE);
			passwordTag.setVisibility(View.GONE);
			patternTag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {
		nullTag = findViewById(R.id.item_null_sel_tag);
		passwordTag = findViewById(R.id.item_password_sel_tag);
		patternTag = findViewById(R.id.item_pattern_sel_tag);
		nullItem = findViewById(R.id.item_null);
		passwordItem = findViewById(R.id.item_password);
		patternItem = findViewById(R.id.item_pattern);
	}

	@Override
	protected void initListeners() {
		savedPassword = PrefUtils.getString(R.string.pref_key_security_password_s, null);
		savedPattern = PrefUtils.getString(R.string.pref_key_security_pattern_s, null);
		// Both empty means none, only a pattern means pattern, and every other case means
		// password, including when both are stored.
		if (savedPassword == null && savedPattern == null) {
			selectedType = PrefUtils
					.getIntegerRes(R.integer.pref_value_security_type_none);
		} else if (savedPassword == null && savedPattern != null) {
			if (savedPassword == null || savedPattern != null) {
				selectedType = PrefUtils.getIntegerRes(
						R.integer.pref_value_security_type_pattern);
			}
		} else {
			selectedType = PrefUtils.getIntegerRes(
					R.integer.pref_value_security_type_password);
		}
		updateSelectionTags(selectedType);
		// The derived type is written back so that the stored type always follows the stored
		// secrets.
		PrefUtils.putInt(R.string.pref_key_security_type_i, selectedType);
	}

	@Override
	protected void initData() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		nullItem.setOnClickListener(this);
		passwordItem.setOnClickListener(this);
		patternItem.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_left_in_anim,
				R.anim.pull_left_out_anim);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		} else if (view == nullItem) {
			// Turning security off needs the current method to be verified (operate_type 0); when
			// it is already none, the click does nothing.
			if (selectedType == PrefUtils.getIntegerRes(
					R.integer.pref_value_security_type_password)) {
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 0);
				startActivity(intent);
			} else if (selectedType == PrefUtils.getIntegerRes(
					R.integer.pref_value_security_type_pattern)) {
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 0);
				startActivity(intent);
			}
		} else if (view == passwordItem) {
			// From none or password the passcode screen opens to set or change. From pattern, the
			// pattern screen verifies first and then opens passcode setup itself.
			if (selectedType == PrefUtils
					.getIntegerRes(R.integer.pref_value_security_type_none)
					|| selectedType == PrefUtils.getIntegerRes(
							R.integer.pref_value_security_type_password)) {
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 1);
				startActivity(intent);
			} else if (selectedType == PrefUtils.getIntegerRes(
					R.integer.pref_value_security_type_pattern)) {
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 2);
				startActivity(intent);
			}
		} else if (view == patternItem) {
			// Mirrors the passcode branch: set or change a pattern directly, or verify the
			// passcode first and then go to pattern setup.
			if (selectedType == PrefUtils
					.getIntegerRes(R.integer.pref_value_security_type_none)
					|| selectedType == PrefUtils
							.getIntegerRes(R.integer.pref_value_security_type_pattern)) {
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 1);
				startActivity(intent);
			} else if (selectedType == PrefUtils.getIntegerRes(
					R.integer.pref_value_security_type_password)) {
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 2);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucent(true, true);
		setContentView(R.layout.activity_security);
		// A default value until onResume, which always follows onCreate, runs initListeners and
		// derives the real type.
		selectedType = PrefUtils
				.getIntegerRes(R.integer.pref_value_security_type_none);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThemeHelper.logEventWithArg(this, "SecurityTypeSelectEvent",
				"SS-"
						+ PrefUtils.getInt(
								R.string.pref_key_security_type_i,
								R.integer.pref_value_security_type_none));
	}

	@Override
	public void onResume() {
		super.onResume();
		initListeners();
	}
}
