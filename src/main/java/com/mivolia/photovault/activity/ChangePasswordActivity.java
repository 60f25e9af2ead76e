package com.mivolia.photovault.activity;

import android.widget.Toast;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.PrefsHelper;

/**
 * Opened from Settings: the new PIN is entered twice as on first run, then the screen closes back
 * to Settings.
 */
public class ChangePasswordActivity extends RequirePasswordActivity {

    @Override
    protected void onPasswordConfirmed() {
        PrefsHelper.setPassword(this, password);
        Toast.makeText(this, R.string.pass_changed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
