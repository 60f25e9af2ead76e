package com.mivolia.photovault.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

/**
 * Asks for a rating. "Rate now" opens the store page and stops the prompt; "Later" counts one
 * more ask. Started with "isExit" it stands for the exit dialog, so either choice closes the app.
 */
public class RateAppActivity extends AppCompatActivity implements View.OnClickListener {

    boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);
        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, false);

        isExit = getIntent().getBooleanExtra("isExit", false);
        findViewById(R.id.btRateNow).setOnClickListener(this);
        findViewById(R.id.btLater).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btRateNow:
                // Any state above 3 stops MainActivity from asking again.
                PrefsHelper.setRateState(this, 4);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btLater:
                PrefsHelper.setRateState(this, PrefsHelper.getRateState(this) + 1);
                break;
        }
        if (isExit) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhotoFileUtils.applySecureFlag(this);
    }
}
