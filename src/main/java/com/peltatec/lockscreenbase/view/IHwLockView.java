/*
 * Adds nothing to IsEvenLockView: the constructor only hands the context up, so every behaviour is
 * inherited.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;

/**
 * The ihw lock style: the iseven lock, a clock slide page with the passcode or pattern page
 * beside it, in the font that setFontType gives.
 */
public class IHwLockView extends IsEvenLockView {

	public IHwLockView(Context context) {
		super(context);
	}
}
