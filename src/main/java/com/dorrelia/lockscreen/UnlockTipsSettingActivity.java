/*
 * Editor for the text shown as the unlock tip. It loads the current text from PrefUtils with the
 * cursor at its end. On Set, text of at most 24 characters is saved and the screen is locked so
 * the new tip appears; longer text is refused with a toast. SettingActivity reads the same pref
 * key when it resumes.
 */
package com.dorrelia.lockscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.uilib.BaseActivity;

public class UnlockTipsSettingActivity extends BaseActivity {
    private EditText tipsEdit;

    @Override
    protected void initViews() {
        tipsEdit = findView(R.id.unlock_tips_et);
    }

    @Override
    protected void initData() {
        String currentTips = PrefUtils.getString(R.string.pref_key_unlock_tips_s, R.string.pref_def_val_unlock_tips);
        tipsEdit.setText(currentTips);
        // Puts the cursor after the last character of the loaded text.
        tipsEdit.setSelection(currentTips.length());
    }

    @Override
    protected void initListeners() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tips = tipsEdit.getText().toString();
                // A 24-character tip is saved; a 25-character one is rejected and the pref keeps
                // its old value.
                if (tips.length() > 24) {
                    Toast.makeText(UnlockTipsSettingActivity.this, "Set Failed, must less than 20 characters!", Toast.LENGTH_LONG).show();
                } else {
                    PrefUtils.putString(R.string.pref_key_unlock_tips_s, tips);
                    Toast.makeText(UnlockTipsSettingActivity.this, "Success", Toast.LENGTH_LONG).show();
                    // Locks the screen so the saved tip can be seen there at once.
                    LockService.lockScreen(UnlockTipsSettingActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucent(true, true);
        setContentView(R.layout.activity_unlock_tips_setting);

        initViews();
        initData();
        initListeners();
    }
}
