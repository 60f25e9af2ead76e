/*
 * Runs SettingLevelWork through WorkManager and checks that it sets config_on to true in the
 * shared SettingConfigs instance. The key is removed first so that only the work can have set it.
 * The work's state is then polled until it finishes.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mivolia.photovault.adapter.SettingConfigs;
import com.mivolia.photovault.adapter.SettingLevelWork;

import org.junit.Test;

public class SettingLevelWorkTest extends VaultTestBase {

    @Test
    public void theWorkTurnsTheConfigOn() throws Exception {
        SettingConfigs.getInstance().getConfig().remove("config_on");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SettingLevelWork.class).build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and idles the main looper
        // each time so work posted there can advance.
        for (int i = 0; i < 100 && !info.getState().isFinished(); i++) {
            Thread.sleep(50);
            idle();
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(SettingConfigs.getInstance().getConfig().getBoolean("config_on"));
    }
}
