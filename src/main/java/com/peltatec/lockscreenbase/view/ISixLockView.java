/*
 * Adds nothing to PagerLockView; the constructor only passes the context up, so all behaviour is
 * inherited.
 */
package com.peltatec.lockscreenbase.view;

import android.content.Context;

/**
 * The isix lock style: the pager lock, a slide clock page with the passcode or pattern page
 * beside it.
 */
public class ISixLockView extends PagerLockView {

	public ISixLockView(Context context) {
		super(context);
	}
}
