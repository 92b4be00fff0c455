/*
 * Settings screen for the lock screen: it shows the lock on/off switch, the chosen unlock ring,
 * the tips text and the time format, and routes each row tap. All values live in PrefUtils. The
 * switch writes its pref and tells LockService. The time format row edits its pref through an
 * ItemSelectDialog. The ring and tips rows open their own activities, and onResume shows what
 * those activities saved. onCreate must find the views, load the data and only then attach the
 * listeners.
 */
package com.dorrelia.lockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltatec.common.Callbacks;
import com.peltatec.common.PrefUtils;
import com.peltatec.common.market.MarketUtils;
import com.peltatec.uilib.BaseActivity;
import com.peltatec.uilib.dialog.ItemSelectDialog;
import com.peltatec.uilib.dialog.RateDialog;
import com.peltatec.uilib.view.SwitchView;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnCheckedChangeListener {
    /**
     * Both rate dialog buttons log this one event name and pass the button choice, "IGNORE" or
     * "RATE", as its argument.
     */
    private static final String EVENT_RATE_DIALOG_BTN_CLICK = "RateDialogBtnClickEvent";

    private SwitchView lockSwitch;
    private TextView unlockRingText;
    private TextView unlockTipsText;
    private TextView timeFormatText;

    /**
     * Built on first use by showRateDialog and reused on later taps, so its listener is set only
     * once.
     */
    private RateDialog rateDialog;

    private void launchActivity(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    private void showRateDialog() {
        if (rateDialog == null) {
            rateDialog = new RateDialog(this);
            rateDialog.setListener(new DialogInterface.OnClickListener() {

                // button index 0 ignores, 2 rates
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any index other than 0 or 2 matches neither branch, so that button leaves
                    // the dialog open and logs nothing.
                    if (which == 0) {
                        ThemeHelper.logEventWithArg(SettingActivity.this, EVENT_RATE_DIALOG_BTN_CLICK, "IGNORE");
                        rateDialog.dismiss();
                    } else if (which == 2) {
                        ThemeHelper.logEventWithArg(SettingActivity.this, EVENT_RATE_DIALOG_BTN_CLICK, "RATE");
                        // Only the rate path clears the need-rate flag; ignoring leaves the flag
                        // as it was.
                        PrefUtils.putBoolean(R.string.pref_key_need_rate_b, false);
                        MarketUtils.rateApp(SettingActivity.this);
                        rateDialog.dismiss();
                    }
                }
            });
            rateDialog.hideExitButton();
        }
        rateDialog.show();
    }

    @Override
    protected void initViews() {
        unlockRingText = findView(R.id.unlock_ring_tv);
        unlockTipsText = findView(R.id.unlock_text_tv);
        timeFormatText = findView(R.id.time_format_tv);
        lockSwitch = findView(R.id.switch_lock_enable);
    }

    @Override
    public void onCheckedChanged(SwitchView switchView, boolean checked) {
        // Only the lock switch is registered here, and the check keeps any other SwitchView from
        // writing the lock pref or touching the system keyguard.
        if (switchView == lockSwitch) {
            PrefUtils.putBoolean(R.string.pref_key_lock_enable_b, checked);
            LockService.setSystemKeyguard(this, checked);
        }
    }

    @Override
    protected void initData() {
        boolean lockEnabled = PrefUtils.getBooleanOrResDefault(R.string.pref_key_lock_enable_b, R.bool.pref_def_val_lock_enable);
        // This state is set before initListeners attaches the listener, so loading it does not
        // reach onCheckedChanged and rewrite the pref.
        lockSwitch.setChecked(lockEnabled);

        int timeFormat = PrefUtils.getIntOrResDefault(R.string.pref_key_time_format_i, R.integer.pref_value_time_format_12h);
        final String[] timeFormats = { getString(R.string.time_format_12),
                getString(R.string.time_format_24), };
        // The stored value indexes a two-element array, so it must be 0 (12-hour label) or 1
        // (24-hour label); any other value throws here.
        timeFormatText.setText(timeFormats[timeFormat]);
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.item_unlock_ring).setOnClickListener(this);
        findViewById(R.id.item_unlock_text).setOnClickListener(this);
        findViewById(R.id.item_time_format).setOnClickListener(this);
        findViewById(R.id.item_close_sys_lock).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        lockSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.item_unlock_ring) {
            launchActivity(UnlockRingSelectActivity.class);
            ThemeHelper.logEvent(this, "UnlockRingBtnClick");
        } else if (v.getId() == R.id.item_unlock_text) {
            launchActivity(UnlockTipsSettingActivity.class);
            ThemeHelper.logEvent(this, "UnlockTextBtnClick");
        } else if (v.getId() == R.id.item_time_format) {
            ThemeHelper.logEvent(this, "TimeFormatBtnClick");
            // The pref is read again on every tap so the dialog preselects the latest choice, for
            // example 1 after the user earlier picked 24-hour.
            int timeFormat = PrefUtils.getIntOrResDefault(R.string.pref_key_time_format_i, R.integer.pref_value_time_format_12h);
            final String[] timeFormats = { getString(R.string.time_format_12),
                    getString(R.string.time_format_24), };

            ItemSelectDialog timeFormatDialog = new ItemSelectDialog(this);
            timeFormatDialog.setItems("Time Format", timeFormats, timeFormat);
            timeFormatDialog.setItemSelectedListener(new Callbacks.Callback<Integer, Void>() {
                @Override
                public Void call(Integer index) {
                    // The index comes from the same array the dialog lists, so the label and the
                    // stored value stay in step. onResume does not reload this pref, so this line
                    // is the only place the label is refreshed.
                    timeFormatText.setText(timeFormats[index]);
                    PrefUtils.putInt(R.string.pref_key_time_format_i, index);
                    return null;
                }
            });
            timeFormatDialog.show();
        } else if (v.getId() == R.id.btn_share) {
            ThemeHelper.logEvent(this, "BarShareBtnClick");
            // The share body is the share content string with this app's package name appended to
            // its end.
            MarketUtils.shareText(this, getResources().getString(R.string.str_share_title),
                    getResources().getString(R.string.str_share_content) + getPackageName());
        } else if (v.getId() == R.id.btn_rate) {
            ThemeHelper.logEvent(this, "BarTopRateBtnClick");
            showRateDialog();
        } else if (v.getId() == R.id.item_close_sys_lock) {
            // Opens the system security settings so the user can turn off the system lock there;
            // nothing is read back afterwards.
            startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true, true);
        setContentView(R.layout.activity_setting);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the user returns from UnlockTipsSettingActivity or
        // UnlockRingSelectActivity, which write these prefs, so both labels show the edits without
        // recreating the screen.
        unlockTipsText.setText(PrefUtils.getString(R.string.pref_key_unlock_tips_s, R.string.pref_def_val_unlock_tips));
        // The stored ring index is zero-based: 0 shows "Ring 1", matching the row labels in the
        // ring list.
        unlockRingText.setText("Ring " + (PrefUtils.getInt(R.string.pref_key_unlock_ring_i, 0) + 1));
    }
}
