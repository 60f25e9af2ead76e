/*
 * Reads the typed address when save is pressed, trims it and hands it to saveEmail. Subclasses
 * override saveEmail to change what a valid address leads to.
 */
package com.mivolia.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

/**
 * First-run step after the new PIN: stores the recovery email, then goes on to VipActivity.
 */
public class RequireEmailActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by subclasses after their super.onCreate call; it is null
     * before then.
     */
    EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);
        // true picks the larger ad size.
        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.recovery_email);

        emailInput = findViewById(R.id.edtEmail);
        findViewById(R.id.btSaveEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first lets an address typed with a stray space still pass the check.
                saveEmail(emailInput.getText().toString().trim());
            }
        });
    }

    /**
     * An invalid address only shows a toast and leaves the screen open; a valid one is stored
     * before moving on.
     */
    protected void saveEmail(String email) {
        if (PhotoFileUtils.isValidEmail(email)) {
            PrefsHelper.setEmail(this, email);
            startActivity(new Intent(this, VipActivity.class));
            // Finishing after starting VipActivity keeps back from returning to this step.
            finish();
        } else {
            Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhotoFileUtils.applySecureFlag(this);
    }
}
