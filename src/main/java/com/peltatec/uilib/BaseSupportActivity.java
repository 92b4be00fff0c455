/*
 * The FragmentActivity counterpart of BaseActivity, with the same typed findView cast and the same
 * three abstract init hooks, none of which it calls.
 */
package com.peltatec.uilib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseSupportActivity extends FragmentActivity {
    public <T extends View> T findView(int id) {
        // Unchecked cast; a wrong T fails at the caller's assignment.
        return (T) findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
