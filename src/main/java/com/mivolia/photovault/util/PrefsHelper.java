/*
 * Keeps the vault app's settings in one private SharedPreferences file and exposes each one as a
 * typed static getter and setter under a fixed key. Every public accessor reaches the file through
 * the private typed helpers, which look the file up again on each call, so this class holds no
 * state and any Context will do. A key that has never been written reads as the default given in
 * its getter.
 */
package com.mivolia.photovault.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every setting of the app, kept in one SharedPreferences file with one key each. Some settings
 * are read under more than one name; those names read the same key.
 */
public class PrefsHelper {

    /**
     * The platform returns the same instance for the same file name within a process, so looking
     * it up on every call is cheap and all callers share one in-memory copy.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("photovault_prefs", Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * Each setter writes with apply, which updates memory at once, so a read right after sees the
     * new value, while the disk write runs later and reports no failure.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // PIN
    public static String getPassword(Context context) {
        // This returns an empty string until a PIN has been set.
        return getString(context, "password", "");
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    // Alternative PIN
    public static String getSecondPassword(Context context) {
        // LoginTest expects either stored PIN to pass the login screen, and both lead to the same
        // next screen.
        return getString(context, "second_password", "");
    }

    public static void setSecondPassword(Context context, String password) {
        putString(context, "second_password", password);
    }

    // Recovery email
    public static String getEmail(Context context) {
        // LoginTest shows recovery mailing the PIN only when the typed address equals this value.
        return getString(context, "email", "");
    }

    public static void setEmail(Context context, String email) {
        putString(context, "email", email);
    }

    // VIP
    public static boolean isVipUser(Context context) {
        // LoginTest sends a user with this false to VipActivity after a correct PIN, and a user
        // with it true to MainActivity.
        return getBoolean(context, "vip", false);
    }

    public static void setVip(Context context, boolean vip) {
        putBoolean(context, "vip", vip);
    }

    public static void setPremium(Context context, boolean premium) {
        setVip(context, premium);
    }

    // Ads removed
    public static boolean isAdFree(Context context) {
        return getBoolean(context, "ad_free", false);
    }

    public static boolean isAdsRemoved(Context context) {
        return isAdFree(context);
    }

    public static void setAdFree(Context context, boolean adFree) {
        putBoolean(context, "ad_free", adFree);
    }

    // Gems
    public static int getGems(Context context) {
        // MainScreenTest expects one gem added on each MainActivity start and 888 taken by the
        // gift upgrade, for example 1000 becoming 112.
        return getInt(context, "gems", 0);
    }

    public static void setGems(Context context, int gems) {
        putInt(context, "gems", gems);
    }

    public static int getCoins(Context context) {
        // Coins and gems are one stored count under the "gems" key.
        return getGems(context);
    }

    public static void setCoins(Context context, int coins) {
        setGems(context, coins);
    }

    // Grid size: 0..3 gives 2..5 columns
    public static int getLayoutType(Context context) {
        return getInt(context, "layout_type", 1);
    }

    public static void setLayoutType(Context context, int layoutType) {
        putInt(context, "layout_type", layoutType);
    }

    // Sort code, read by PhotoFileUtils.loadFiles
    public static int getSortType(Context context) {
        // FileListerTest pins the codes: 0 and 1 sort by name ignoring case, up then down; 2 and 3
        // sort by size, smallest then largest first; 4 and 5 sort by modification date, oldest
        // then newest first. The default 5 therefore lists the newest entries first.
        return getInt(context, "sort_type", 5);
    }

    public static void setSortType(Context context, int sortType) {
        putInt(context, "sort_type", sortType);
    }

    // Show files
    public static boolean isImagesEnabled(Context context) {
        // Despite the key name, FileListerTest shows that turning this off drops every plain file,
        // .mp4 and .txt included, and leaves only folders.
        return getBoolean(context, "show_images", true);
    }

    public static void setImagesEnabled(Context context, boolean enabled) {
        putBoolean(context, "show_images", enabled);
    }

    // Show folders
    public static boolean isFoldersEnabled(Context context) {
        return getBoolean(context, "show_folders", true);
    }

    public static void setFoldersEnabled(Context context, boolean enabled) {
        putBoolean(context, "show_folders", enabled);
    }

    // Screen secured with FLAG_SECURE
    public static boolean isPreventSpying(Context context) {
        return getBoolean(context, "prevent_spying", false);
    }

    public static void setPreventSpying(Context context, boolean prevent) {
        putBoolean(context, "prevent_spying", prevent);
    }

    // Hide originals after import
    public static boolean isHideFiles(Context context) {
        // AlbumImportTest expects the originals kept after an import while this is false, and also
        // kept when an import fails with it true.
        return getBoolean(context, "hide_files", false);
    }

    public static void setHideFiles(Context context, boolean hide) {
        putBoolean(context, "hide_files", hide);
    }

    public static boolean isKeepScreenOn(Context context) {
        return getBoolean(context, "keep_screen_on", false);
    }

    public static void setKeepScreenOn(Context context, boolean keep) {
        putBoolean(context, "keep_screen_on", keep);
    }

    public static boolean isSendBugReport(Context context) {
        return getBoolean(context, "send_bug_report", false);
    }

    public static void setSendBugReport(Context context, boolean send) {
        putBoolean(context, "send_bug_report", send);
    }

    // Rate prompt: 0..3 still asks, above 3 it stops
    public static int getRateState(Context context) {
        // MainScreenTest raises this by one, for example from 2 to 3, when the rate screen opened
        // on exit is put off. At 4 the exit panel appears instead of the rate screen.
        return getInt(context, "rate_state", 0);
    }

    public static void setRateState(Context context, int state) {
        putInt(context, "rate_state", state);
    }

    // Interstitial share 0..99 given to the standard network
    public static int getAdPriority(Context context) {
        return getInt(context, "ad_priority", 50);
    }

    // "false" means no list is stored
    public static String getMoreGameJson(Context context) {
        // Callers must compare with the string "false", not with null or empty, to tell that no
        // list has been saved.
        return getString(context, "more_game_json", "false");
    }
}
