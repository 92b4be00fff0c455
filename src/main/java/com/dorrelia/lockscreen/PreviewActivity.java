/*
 * Full-screen preview of the lock view. onCreate builds the lock view through LockScreenUtils and
 * uses it as the content view. The lifecycle is then forwarded to it: resume calls onLockShown,
 * stop calls onPause and destroy calls onDestroy. finish adds a slide transition.
 */
package com.dorrelia.lockscreen;

import android.os.Bundle;

import com.peltatec.lockscreenbase.view.LockViewBase;
import com.peltatec.uilib.BaseActivity;

public class PreviewActivity extends BaseActivity {

	private LockViewBase lockView;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after finish so that the slide animation is used for this exit.
		overridePendingTransition(R.anim.pull_left_in_anim,
				R.anim.pull_left_out_anim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike the other screens, translucency is requested before super.onCreate.
		setTranslucent(true, true);
		super.onCreate(savedInstanceState);
		lockView = LockScreenUtils.createLockView(this);
		lockView.setActivityInstance(this);
		setContentView(lockView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// lockView is set in onCreate, so it exists by the time onDestroy runs.
		lockView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lockView.onLockShown();
	}

	@Override
	protected void onStop() {
		super.onStop();
		lockView.onPause();
	}
}
