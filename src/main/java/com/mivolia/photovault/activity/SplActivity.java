/*
 * Shows a splash screen that routes the user after a three-second delay and starts interstitial ad
 * loading on the way. onCreate counts missing runtime permissions, sets the settings flag and
 * posts the delayed launch, which opens password creation, login or the permission screen
 * depending on those flags and whether a password is stored. It then picks one of two ad networks
 * at random, weighted by a stored priority, loads an interstitial into a static field with at most
 * one fallback to the other network, and starts Unity Ads. Other screens call showInterstitial to
 * use whichever static ad has loaded. On destroy the pending launch is dropped and two background
 * jobs are enqueued with WorkManager.
 */
package com.mivolia.photovault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.SettingLevelWork;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.AnalyticsHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SplActivity extends AppCompatActivity {
    /**
     * Storage, camera and microphone; checkPermissions needs all three granted for the normal
     * launch route.
     */
    String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * The permissions that are not granted; zero means all three are held.
     */
    int deniedCount;
    /**
     * Set by checkPermissions and read by the delayed launch to choose the route.
     */
    boolean permissionsGranted = false;
    /**
     * Set by grantWriteSettings; it ends true on both of its branches.
     */
    boolean settingsReady = false;

    /**
     * Static so that showInterstitial can reach the ads from other screens after this activity has
     * finished.
     */
    public static InterstitialAd interstitialAd;
    public static PublisherInterstitialAd publisherInterstitialAd;
    /**
     * True when the random draw picked the standard interstitial first; the ad failure listeners
     * read it to allow a single fallback.
     */
    boolean useStandardInterstitial = true;
    /** Holds the delayed launch, dropped in onDestroy so a recreated splash launches only once. */
    final Handler launchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        // Sets a static flag on MainActivity before anything else runs.
        MainActivity.isActive = true;
        // Both flags are set synchronously here, before the launch posted by scheduleLaunch can
        // run three seconds later.
        ensurePermissions(false);
        grantWriteSettings(false);
        scheduleLaunch();
        chooseAdNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launchHandler.removeCallbacksAndMessages(null);

        try {
            // Both jobs run whatever the network state.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();


            OneTimeWorkRequest startupWork = new OneTimeWorkRequest.Builder(SettingLevelWork.class)
                    .setConstraints(constraints)
                    .setInitialDelay(120L, TimeUnit.SECONDS)
                    .build();

            // REPLACE restarts the 120-second delay each time a splash is destroyed, so the
            // one-time job runs 120 seconds after the latest destroy.
            WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(getApplicationContext().getPackageName() + "SettingLevelWork", ExistingWorkPolicy.REPLACE, startupWork);

            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(SettingLevelWork.class, 15L, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setInitialDelay(10L, TimeUnit.SECONDS)
                    .build();

            // KEEP leaves an existing schedule under this name untouched, so later splashes do not
            // reset it; 15 minutes is the shortest interval WorkManager allows for periodic work.
            WorkManager.getInstance(getApplicationContext())
                    .enqueueUniquePeriodicWork(getApplicationContext().getPackageName() + "LevSettingLevelWork1", ExistingPeriodicWorkPolicy.KEEP, periodicWork);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermissions() {
        // Reset first so repeated checks do not add to an earlier count.
        deniedCount = 0;
        for (int p = 0; p < permissions.length; p++) {
            if (ContextCompat.checkSelfPermission(this, permissions[p]) != PackageManager.PERMISSION_GRANTED)
                deniedCount++;
        }
        permissionsGranted = deniedCount == 0;
    }

    private void scheduleLaunch() {
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Permissions and settings must both be ready; then an empty stored password sends
                // the user to password creation, and any stored password to login.
                if (permissionsGranted && settingsReady) {
                    if (PrefsHelper.getPassword(SplActivity.this).equals("")) {
                        startActivity(new Intent(SplActivity.this, RequirePasswordActivity.class));
                    } else {
                        startActivity(new Intent(SplActivity.this, LoginActivity.class));
                    }
                } else {
                    startActivity(new Intent(SplActivity.this, PermissActivity.class));
                }
                //Close Splash after start new Activity
                finish();
            }
        }, 3000);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView tvVersion = findViewById(R.id.tvVersion);
            // The version line is set right after the launch is posted, while the splash is still
            // showing.
            tvVersion.setText("Version " + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPublisherAd() {
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));

            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Falls back to the standard ad only when the publisher ad was tried first; if
                    // the publisher ad was itself the fallback, nothing more is loaded.
                    if (!useStandardInterstitial) {
                        loadInterstitialAd();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        AnalyticsHelper.logEvent(SplActivity.this, "ads_view_inter_mog", "position", SplActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            loadPublisherRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // Mirrors the publisher listener: only a first-choice standard ad falls
                        // back, so at most two loads happen per splash.
                        if (useStandardInterstitial) {
                            loadPublisherAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        AnalyticsHelper.logEvent(SplActivity.this, "ads_view_inter_gg", "position", SplActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            loadStandardRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void chooseAdNetwork() {
        // nextInt gives 0 to 99 and the comparison is inclusive: with a stored priority of 30,
        // draws 0 to 30 choose the standard ad, which is 31 of 100 cases.
        int priority = new Random().nextInt(100);
        if (priority <= PrefsHelper.getAdPriority(SplActivity.this)) {
            useStandardInterstitial = true;
            loadInterstitialAd();

        } else {
            useStandardInterstitial = false;
            loadPublisherAd();
        }

        initUnityAds();
    }

    private void initUnityAds() {
        try {
            // Skipped when ads are removed; the finish callback logs an event whose name depends
            // on whether the placement id matches the interstitial resource.
            if (!PrefsHelper.isAdsRemoved(this)) {
                UnityAds.initialize(this, getString(R.string.GAME_ID), new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {

                    }

                    @Override
                    public void onUnityAdsStart(String s) {

                    }

                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        try {
                            if (s.equals(getString(R.string.INTER_UNI)))
                                AnalyticsHelper.logEvent(SplActivity.this, "ads_view_inter_unity", "position", SplActivity.this.getClass().getSimpleName());
                            else
                                AnalyticsHelper.logEvent(SplActivity.this, "ads_view_video_unity", "position", SplActivity.this.getClass().getSimpleName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                    }
                }, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPublisherRequest() {
        try {
            if (!PrefsHelper.isAdsRemoved(this)) {
                PublisherAdRequest publisherAdRequest;
                // Non-personalized extras are sent when consent is anything other than
                // personalized and the request is in the EEA or its location is unknown.
                if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) &&
                        ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    Bundle extras = AdHelper.getNonPersonalizedExtras();
                    publisherAdRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else {
                    publisherAdRequest = new PublisherAdRequest.Builder().build();
                }

                publisherInterstitialAd.loadAd(publisherAdRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStandardRequest() {
        try {
            if (!PrefsHelper.isAdsRemoved(this)) {
                AdRequest adRequest;
                if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString()) &&
                        ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    Bundle extras = AdHelper.getNonPersonalizedExtras();
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                } else
                    adRequest = new AdRequest.Builder().build();
                // When ads are removed no load is started, so the ad object exists but never
                // reports loaded and showInterstitial returns false for it.
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The standard ad is shown first if both have loaded; the result tells the caller whether
     * anything was shown.
     */
    public static boolean showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Do not allow the back
    }

    private void ensurePermissions(boolean  forceDenied) {
        if (!forceDenied) {
            checkPermissions();
        }
    }

    private void grantWriteSettings(boolean forceDenied) {
        // On API 23 and above canWrite is called, but settingsReady becomes true whatever it
        // returns, as on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(this);
            settingsReady = true;
        } else {
            settingsReady = true;
        }
    }
}
