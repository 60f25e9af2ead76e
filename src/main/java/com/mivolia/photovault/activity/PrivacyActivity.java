/*
 * Loads the policy address from a string resource into a WebView under a toolbar. Its up arrow
 * just closes the screen.
 */
package com.mivolia.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.PhotoFileUtils;

/**
 * Shows the privacy policy page of LINK_POLICY.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getString(R.string.LINK_POLICY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the window follows the setting even after it was changed
        // on another screen.
        PhotoFileUtils.applySecureFlag(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() alone returns to the screen below; super still runs and supplies the
            // returned value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
