package com.mivolia.photovault.adapter;

import android.os.Bundle;

/**
 * The settings that SettingLevelWork raises while the app runs; an unset key reads as false.
 */
public class SettingConfigs {
    private static SettingConfigs instance;
    private final Bundle config = new Bundle();

    public static synchronized SettingConfigs getInstance() {
        if (instance == null) {
            instance = new SettingConfigs();
        }
        return instance;
    }

    public Bundle getConfig() {
        return config;
    }
}
