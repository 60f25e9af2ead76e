/*
 * Reuses the parent's layout, input and save button, changes only what a save does, and adds an up
 * arrow; the field starts filled with the stored email.
 */
package com.mivolia.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

/**
 * Opened from Settings: changes the recovery email, or clears it when saved empty.
 */
public class EditEmailActivity extends RequireEmailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate sets the layout, the toolbar and emailInput, so the two lines
        // below need it to run first.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailInput.setText(PrefsHelper.getEmail(this));
    }

    @Override
    protected void saveEmail(String email) {
        // Unlike the parent, a save here just closes the screen instead of going on to
        // VipActivity.
        if (email.equals("") || PhotoFileUtils.isValidEmail(email)) {
            PrefsHelper.setEmail(this, email);
            finish();
        } else {
            Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
