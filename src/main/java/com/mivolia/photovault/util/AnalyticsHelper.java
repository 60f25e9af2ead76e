package com.mivolia.photovault.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mivolia.photovault.R;

import java.io.File;

/**
 * The vault's folders on external storage, and the app's event log. No analytics service is
 * linked, so events are only written to the log.
 */
public class AnalyticsHelper {

    /**
     * The vault: a hidden folder on external storage, created when missing.
     */
    public static String getMediaPath(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), ".photovault");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The visible folder that unlocked files are copied back to, created when missing.
     */
    public static String getRestorePath(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Log.d("AnalyticsHelper", event + " " + key + "=" + value);
    }
}
