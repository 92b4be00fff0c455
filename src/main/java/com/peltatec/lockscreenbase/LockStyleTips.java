/*
 * Provides the unlock tips text from preferences, or from the default string resource when none is
 * saved.
 */
package com.peltatec.lockscreenbase;

import com.peltatec.common.PrefUtils;

/**
 * The unlock tips text. Every lock style shows the one text saved in Settings as its slide text.
 */
public class LockStyleTips {

	public static String getUnlockTips(int lockStyle) {
		return PrefUtils.getString(R.string.pref_key_unlock_tips_s, R.string.pref_def_val_unlock_tips);
	}
}
