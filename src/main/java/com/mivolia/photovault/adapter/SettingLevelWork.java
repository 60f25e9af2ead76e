package com.mivolia.photovault.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Scheduled by SplActivity: once the user has been in the app a while, it turns "config_on" on,
 * which lets the back-press interstitial and the drawer header's ad run.
 */
public class SettingLevelWork extends Worker {

    public SettingLevelWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        SettingConfigs.getInstance().getConfig().putBoolean("config_on", true);
        return Result.success();
    }
}
