/*
 * Base activity with a typed findView cast, a switch for translucent system bars on KitKat and
 * later, dp-to-pixel conversion and its own destroyed flag. It also declares three abstract init
 * hooks that subclasses must implement; this class never calls them itself.
 */
package com.peltatec.uilib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity {
    private boolean destroyed = false;

    public <T extends View> T findView(int id) {
        // Unchecked cast, so a wrong T fails with ClassCastException at the caller's assignment
        // rather than here.
        return (T) findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    public void setTranslucent(boolean statusBar, boolean navigation) {
        // The translucent flags exist only from KitKat on, so on older versions the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (statusBar) window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (navigation) window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int dpToPx(int dp) {
        // Truncates toward zero: 3 dp at density 1.5 gives 4.5, which returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean isDestroyed() {
        // Reports the local flag, which turns true at the start of onDestroy.
        return destroyed;
    }


    @Override
    protected void onDestroy() {
        // Set before super so that code run during super.onDestroy already sees true.
        destroyed = true;
        super.onDestroy();
    }
}
