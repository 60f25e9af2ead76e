/*
 * Shows the fragment under a toolbar whose up arrow closes the screen. The secure-window setting
 * is applied again each time the screen comes to the front.
 */
package com.mivolia.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivolia.photovault.R;
import com.mivolia.photovault.fragment.DiscoveryFragment;
import com.mivolia.photovault.util.PhotoFileUtils;

/**
 * "More apps" from the drawer: hosts the more-games list of DiscoveryFragment.
 */
public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.more_apps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a rotation the fragment manager restores the fragment it already holds, so adding
        // one only on a fresh start keeps a second copy from stacking in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new DiscoveryFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume so the current "prevent spying" setting is applied whenever the
        // screen returns to the front.
        PhotoFileUtils.applySecureFlag(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
