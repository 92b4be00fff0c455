/*
 * Caches the raw resource id of the unlock ring for the process, resolved once from preferences
 * unless the ring list sets it.
 */
package com.peltatec.lockscreenbase;

import com.peltatec.common.PrefUtils;

/**
 * The raw resource of the unlock ring. The ring list sets it when a ring is chosen; a fresh
 * process has only the stored ring index, which indexes the app's ring list.
 */
public class LockSounds {

	/**
	 * 0 means nothing has been resolved yet.
	 */
	private static int unlockSoundRes = 0;

	public static void setUnlockSoundRes(int rawRes) {
		unlockSoundRes = rawRes;
	}

	public static int getUnlockSoundRes() {
		// The stored index is read only on the first call; a ring chosen later reaches here only
		// through setUnlockSoundRes.
		if (unlockSoundRes == 0) {
			int index = PrefUtils.getIntOrResDefault(R.string.pref_key_unlock_ring_i,
					R.integer.pref_def_val_unlock_ring);
			unlockSoundRes = com.dorrelia.lockscreen.LockScreenUtils.ringtoneIds[index];
		}
		return unlockSoundRes;
	}
}
