/*
 * Runs the app's main screen: a four-page pager with a bottom tab bar, a navigation drawer, a
 * floating quick-action menu, an exit overlay and a gem reward prompt, and it also drives ad
 * consent, interstitial and rewarded ads, and the remove-ads purchase. onCreate starts billing and
 * a consent lookup, then builds the UI. The consent result decides whether ad requests are
 * personalized and triggers the first interstitial load, whose network is picked at random against
 * a stored percentage. Interstitials live in static fields so showInterstitialIfLoaded can be
 * called on page switches, drawer items, quick actions and back presses, with a Unity Ads fallback
 * at most of those call sites. Gems are stored through PrefsHelper, raised by one on each creation
 * and by rewarded videos, and announced with a "gems" broadcast. Purchases update a stored ad-free
 * flag that both interstitial load methods check before each request.
 */
package com.mivolia.photovault.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.mivolia.photovault.R;
import com.mivolia.photovault.adapter.SettingConfigs;
import com.mivolia.photovault.fragment.DiscoveryFragment;
import com.mivolia.photovault.fragment.GiftFragment;
import com.mivolia.photovault.fragment.HomeFragment;
import com.mivolia.photovault.fragment.SettingsFragment;
import com.mivolia.photovault.model.TabPagerAdapter;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.AnalyticsHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Acts as its own listener for three sources: drawer menu selections, billing callbacks from
 * BillingProcessor, and clicks on the quick-action buttons and bottom tabs, all routed to onClick.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler, View.OnClickListener {

    // Main floating action button
    FloatingActionButton fabMenu;

    // Bottom navigation tabs
    LinearLayout homeTab, discoveryTab, featureTab, settingTab;

    // Tab text labels
    TextView homeTabLabel, discoveryTabLabel, featureTabLabel, settingTabLabel;

    // Tab icons
    ImageView homeTabIcon, discoveryTabIcon, featureTabIcon, settingTabIcon;

    // Animation for floating button
    public static Animation floatingAnimation;

    // Main view pager
    ViewPager viewPager;

    // View pager adapter
    TabPagerAdapter pagerAdapter;

    // Exit confirmation dialog
    LinearLayout exitDialog;

    // Exit dialog triggers
    TextView exitConfirmText, exitConfirmTextCancel;

    // Main toolbar
    Toolbar toolbar;

    // Navigation drawer header
    View navHeader;

    // Gems points display
    TextView gemsText;

    // Home fragment reference
    HomeFragment homeFragment;

    // Quick actions menu buttons
    LinearLayout functionMenu, hidePhotoButton, hideVideoButton, createFolderButton, takePhotoButton, takeVideoButton;

    // Close quick actions button
    FloatingActionButton fabClose;

    // Rewarded video ad instance
    RewardedVideoAd rewardedVideoAd;

    // Loading progress dialog
    ProgressDialog loadingDialog;

    // Ad consent form
    ConsentForm consentForm;

    // Billing manager for in-app purchases
    private BillingProcessor billingManager;

    // Track if billing is initialized
    private boolean billingReady = false;

    // Shared interstitial ads
    public static InterstitialAd interstitialAd;
    /**
     * Static, like interstitialAd, so showInterstitialIfLoaded works without an instance. Each
     * call to loadPublisherInterstitial replaces it with a new object, and the old listener no
     * longer feeds this field.
     */
    public static PublisherInterstitialAd publisherInterstitialAd;

    // Track current active tab
    public static int currentTab = 0;

    // Current media location path
    public static String mediaPath = "";

    // Whether the main screen is alive
    public static boolean isActive = false;

    // Reward gift image
    ImageView giftImage;

    // Reward animation
    Animation giftAnimation;

    // Receiver released in onDestroy when set
    BroadcastReceiver earlyReceiver;

    // Gift receiver for reward actions
    BroadcastReceiver giftReceiver;

    // Track if current interstitial should use AdMob
    boolean useAdMobInterstitial = true;

    // Track number of page switches for ads
    public static int pageSwitchCount = 0;

    /**
     * Tries the AdMob interstitial first and the publisher one second, showing at most one. A null
     * field counts as not loaded, so this can be called before any load has started. The boolean
     * result lets callers fall back to Unity Ads only when neither network had an ad ready.
     */
    public static boolean showInterstitialIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    // Apply non-personalized ad settings
    private void applyNonPersonalizedAds() {
        // Consent status is stored before loadRandomInterstitial because loadAdMobAd and
        // loadPublisherAd read it back to choose the request type. The drawer-header native ad
        // loads only when the remote "config_on" flag is true, while the main-screen one always
        // loads. This relies on navHeader having been set by setupMainUi; any exception, such as a
        // missing config key, is printed and the remaining steps are skipped.
        try {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            loadRandomInterstitial();
            if (SettingConfigs.getInstance().getConfig().getBoolean("config_on")) {
                LinearLayout navAd = navHeader.findViewById(R.id.lnNative);
                AdHelper.loadNativeAd(navAd, this, true);
            }
            LinearLayout mainAd = findViewById(R.id.lnNative);
            AdHelper.loadNativeAd(mainAd, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Apply personalized ad settings
    private void applyPersonalizedAds() {
        // Same steps as applyNonPersonalizedAds, except that PERSONALIZED is stored, which makes
        // later request builders skip the non-personalized extras.
        try {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
            loadRandomInterstitial();
            if (SettingConfigs.getInstance().getConfig().getBoolean("config_on")) {
                LinearLayout navAd = navHeader.findViewById(R.id.lnNative);
                AdHelper.loadNativeAd(navAd, this, true);
            }
            LinearLayout mainAd = findViewById(R.id.lnNative);
            AdHelper.loadNativeAd(mainAd, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle consent status updates
    private void requestConsentInfo() {
        // Looks up the consent status for the publisher id and branches on the result. UNKNOWN
        // shows the consent form only for users in the EEA or at an unknown location, and treats
        // everyone else as personalized. On a failed update nothing runs, so no interstitial is
        // loaded from this path.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{getString(R.string.ID_PUBLISHER)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        applyPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        applyNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            applyPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    // Synchronize ad-free state from purchases
    private void refreshAdFreeState() {
        try {
            // The result is written to preferences in both cases, so a refund or a lost purchase
            // clears the flag on the next refresh. If the billing call throws, the stored flag
            // stays unchanged.
            boolean isAdFree = billingManager.isPurchased(getString(R.string.ID_REMOVE_ADS));

            if (isAdFree) {
                PrefsHelper.setAdFree(this, true);
            } else {
                PrefsHelper.setAdFree(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set up the publisher interstitial
    private void loadPublisherInterstitial() {
        // Builds a fresh publisher interstitial and starts its first load. After an ad is closed
        // it reloads at once, so the static field usually holds a ready ad.
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));
            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadPublisherAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Falls back to AdMob only when this network was the random pick. Together
                    // with the matching check in loadAdMobInterstitial, this limits each round to
                    // one switch. For example, if AdMob was picked (flag true) and fails, the
                    // publisher loads; if that also fails, the flag is still true, so no further
                    // load is started.
                    super.onAdFailedToLoad(errorCode);
                    if (!useAdMobInterstitial) {
                        loadAdMobInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // Logs an analytics event with this activity's class name as the position
                        // each time a publisher interstitial opens.
                        AnalyticsHelper.logEvent(MainActivity.this, "ads_view_inter_mog", "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadPublisherAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the quick-action menu. It starts hidden, and the overlay, both floating buttons and
     * all five actions share the activity's onClick handler. The animation goes into a static
     * field and is replayed on the close button whenever the menu opens.
     */
    private void setupFabMenu() {
        floatingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_floating);
        fabMenu = findViewById(R.id.fabMain);
        fabClose = findViewById(R.id.fabMainClose);
        functionMenu = findViewById(R.id.lnChooseFunctionmain);
        hidePhotoButton = findViewById(R.id.lnHidePhoto);
        hideVideoButton = findViewById(R.id.lnHideVideo);
        createFolderButton = findViewById(R.id.lnCreateFolder);
        takePhotoButton = findViewById(R.id.lnTakePhoto);
        takeVideoButton = findViewById(R.id.lnTakeVideo);
        functionMenu.setVisibility(View.GONE);
        functionMenu.setOnClickListener(this);
        fabMenu.setOnClickListener(this);
        fabClose.setOnClickListener(this);
        hidePhotoButton.setOnClickListener(this);
        hideVideoButton.setOnClickListener(this);
        createFolderButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        takeVideoButton.setOnClickListener(this);
        LinearLayout bottomAd = findViewById(R.id.lnNative2);
        // The bottom native ad is requested with false, unlike the consent paths, which pass true.
        AdHelper.loadNativeAd(bottomAd, this, false);
    }

    // Initialize Google ad network
    private void loadAdMobInterstitial() {
        // Builds a fresh AdMob interstitial, replaces the static field and starts the first load.
        // Closing an ad reloads the same instance so the next show finds one ready.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAdMobAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Mirrors the publisher listener: only when AdMob was the random pick does a
                    // failure here switch to the publisher network.
                    try {
                        if (useAdMobInterstitial) {
                            loadPublisherInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        AnalyticsHelper.logEvent(MainActivity.this, "ads_view_inter_gg", "position", getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadAdMobAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Select random ad network based on load percentage
    private void loadRandomInterstitial() {
        // nextInt(100) gives 0 to 99, and the check includes the stored priority. With a priority
        // of 70, the values 0 to 70 (71 of 100) pick AdMob; a priority of 0 still picks it for 0
        // alone (1%); 99 or more always picks it, and a negative value never does. The flag set
        // here also steers the failover in both ad listeners.
        Random random = new Random();
        int randomNum = random.nextInt(100);

        if (randomNum <= PrefsHelper.getAdPriority(this)) {
            useAdMobInterstitial = true;
            loadAdMobInterstitial();
        } else {
            useAdMobInterstitial = false;
            loadPublisherInterstitial();
        }
    }

    /**
     * Builds the toolbar and drawer, the gem counter and gift button, the quick-action menu, and
     * the pager with its tabs. onCreate calls it before setupExitDialog and before the gift
     * receiver is registered.
     */
    private void setupMainUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navView = findViewById(R.id.nav_view);
        navHeader = navView.getHeaderView(0);
        gemsText = navHeader.findViewById(R.id.tvGems);
        // Reads the stored gem count once; later changes reach this label only through the reward
        // callbacks in showRewardedVideo.
        gemsText.setText(PrefsHelper.getGems(this) + "");
        navView.setNavigationItemSelectedListener(this);

        // Setup reward feature
        giftImage = findViewById(R.id.imgGift);
        giftAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        // Network availability is checked only here, at creation. If the network comes back later,
        // the gift stays hidden until the activity is rebuilt.
        if (PhotoFileUtils.isNetworkAvailable(this)) {
            giftImage.setVisibility(View.VISIBLE);
            giftImage.startAnimation(giftAnimation);
        } else {
            giftImage.setVisibility(View.GONE);
        }

        // Reward video button click
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setIcon(R.drawable.ic_gems);
                    dialog.setTitle("Get maximum 10 gems");
                    dialog.setMessage("Do you want to watch video to get free gems?");
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Checks the network again at tap time, because the button may
                                // have been shown while the device was still online.
                                if (!PhotoFileUtils.isNetworkAvailable(MainActivity.this)) {
                                    Toast.makeText(MainActivity.this, R.string.check_connect_internet, Toast.LENGTH_SHORT).show();
                                } else {
                                    showRewardedVideo(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setupFabMenu();

        // Setup view pager
        viewPager = findViewById(R.id.viewPager);
        // The order in which fragments are added fixes their pager index: 0 home, 1 discovery, 2
        // gift, 3 settings. updateTabHighlight and the tab cases in onClick use the same indices,
        // so reordering here means changing both of them.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Kept in a field because the create-folder, take-photo and take-video quick actions call
        // methods on this exact instance.
        homeFragment = new HomeFragment();
        pagerAdapter.addFragment(homeFragment, "");
        pagerAdapter.addFragment(new DiscoveryFragment(), "");
        pagerAdapter.addFragment(new GiftFragment(), "");
        pagerAdapter.addFragment(new SettingsFragment(), "");

        // Setup bottom tabs
        homeTab = findViewById(R.id.lnHomeMain);
        discoveryTab = findViewById(R.id.lnDiscoveryMain);
        featureTab = findViewById(R.id.lnFeatureMain);
        settingTab = findViewById(R.id.lnSettingMain);
        homeTabIcon = findViewById(R.id.imgHomeMain);
        discoveryTabIcon = findViewById(R.id.imgDiscoveryMain);
        featureTabIcon = findViewById(R.id.imgFeatureMain);
        settingTabIcon = findViewById(R.id.imgSettingMain);
        homeTabLabel = findViewById(R.id.tvHomeMain);
        discoveryTabLabel = findViewById(R.id.tvDiscoveryMain);
        featureTabLabel = findViewById(R.id.tvFeatureMain);
        settingTabLabel = findViewById(R.id.tvSettingMain);

        homeTab.setOnClickListener(this);
        discoveryTab.setOnClickListener(this);
        featureTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        // Both statics are reset because they outlive the activity; a recreated screen starts on
        // the home tab with a fresh ad counter.
        currentTab = 0;
        pageSwitchCount = 0;
        updateTabHighlight();
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every fragment alive. Switching tabs therefore never
        // rebuilds a page, and homeFragment stays attached for the quick actions.
        viewPager.setOffscreenPageLimit(4);
        // Runs before the page listener is added, so this initial selection does not raise the
        // switch count.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for both swipes and tab clicks, since tab clicks go through
                // setCurrentItem. The counter tries an interstitial on every fifth change: at
                // counts 5, 10 and 15, but not 4 or 6. Unlike other call sites, there is no Unity
                // fallback here.
                currentTab = position;
                updateTabHighlight();
                pageSwitchCount++;
                if (pageSwitchCount % 5 == 0) {
                    showInterstitialIfLoaded();
                }
            }
        });
    }

    /**
     * The exit overlay starts hidden. Tapping its background or the cancel text hides it, while
     * the confirm text hides it and then finishes the activity. A native ad is loaded into the
     * overlay up front so it is present when the overlay appears.
     */
    private void setupExitDialog() {
        try {
            exitDialog = findViewById(R.id.lnDialogExitApp);
            exitConfirmText = findViewById(R.id.tvYesExitApp);
            exitConfirmTextCancel = findViewById(R.id.tvCancelExitApp);
            exitDialog.setVisibility(View.GONE);
            exitDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                }
            });
            exitConfirmTextCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                }
            });
            exitConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                    finish();
                }
            });
            LinearLayout exitAd = findViewById(R.id.lnNative1);
            AdHelper.loadNativeAd(exitAd, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void purchaseRemoveAds() {
        try {
            // billingReady becomes true only in the onBillingInitialized() callback. Before that,
            // the user gets a toast instead of a purchase flow.
            if (billingReady) {
                // The outcome arrives asynchronously through onProductPurchased or onBillingError,
                // not as a return value here.
                billingManager.purchase(this, getString(R.string.ID_REMOVE_ADS));
            } else {
                Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display consent dialog
    private void showConsentForm() {
        try {
            // If the policy link is malformed, the form is built with a null URL and the error is
            // only printed.
            URL privacyUrl = null;
            try {
                privacyUrl = new URL(getString(R.string.LINK_POLICY));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The form is kept in a field because the listener below refers to it once loading
            // finishes. Showing is deferred to onConsentFormLoaded, since load() only starts the
            // fetch.
            consentForm = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            if (consentForm != null) {
                                consentForm.show();
                            }
                        }

                        @Override
                        public void onConsentFormOpened() {
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Choosing ad-free starts the purchase flow and loads no ads here.
                            // Otherwise the chosen status is applied, and UNKNOWN (for example, a
                            // form closed without a choice) falls back to non-personalized ads.
                            if (userPrefersAdFree) {
                                try {
                                    purchaseRemoveAds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                switch (consentStatus) {
                                    case PERSONALIZED:
                                        applyPersonalizedAds();
                                        break;
                                    case NON_PERSONALIZED:
                                        applyNonPersonalizedAds();
                                        break;
                                    case UNKNOWN:
                                        applyNonPersonalizedAds();
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            consentForm.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPublisherAd() {
        try {
            // Returns before building a request once the stored ad-free flag is set. Because
            // onAdClosed calls back into this method, buying remove-ads also stops the reload
            // loop.
            if (PrefsHelper.isAdFree(this)) {
                return;
            }
            PublisherAdRequest publisherAdRequest;
            // Statuses are compared by their string form. Only PERSONALIZED gets a plain request
            // without conditions. Any other status gets non-personalized extras when the user is
            // in the EEA or at an unknown location; outside it, the plain request is used. For
            // example, NON_PERSONALIZED with a known non-EEA location still yields a plain
            // request.
            String consentStatus = ConsentInformation.getInstance(this).getConsentStatus().toString();
            if (consentStatus.equals(ConsentStatus.PERSONALIZED.toString())) {
                publisherAdRequest = new PublisherAdRequest.Builder().build();
            } else if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                publisherAdRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AdHelper.getNonPersonalizedExtras())
                        .build();
            } else {
                publisherAdRequest = new PublisherAdRequest.Builder().build();
            }
            // Uses whatever instance the static field holds, so loadPublisherInterstitial must
            // have created one first; otherwise the exception is caught and printed.
            publisherInterstitialAd.loadAd(publisherAdRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdMobAd() {
        try {
            // Same ad-free gate and consent-based request choice as loadPublisherAd, but for the
            // AdMob interstitial, which must already exist in the static field.
            if (PrefsHelper.isAdFree(this)) {
                return;
            }
            AdRequest adRequest;
            String consentStatus = ConsentInformation.getInstance(this).getConsentStatus().toString();
            if (consentStatus.equals(ConsentStatus.PERSONALIZED.toString())) {
                adRequest = new AdRequest.Builder().build();
            } else if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, AdHelper.getNonPersonalizedExtras())
                        .build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints all four tabs inactive first, then recolors the one matching currentTab. Without the
     * reset, a tab highlighted earlier would stay colored. A value outside 0 to 3 leaves every tab
     * inactive.
     */
    private void updateTabHighlight() {
        int inactiveColor = ContextCompat.getColor(this, R.color.color_tab_inactive);
        int activeColor = ContextCompat.getColor(this, R.color.color_tab_active);

        homeTabIcon.setColorFilter(inactiveColor);
        discoveryTabIcon.setColorFilter(inactiveColor);
        featureTabIcon.setColorFilter(inactiveColor);
        settingTabIcon.setColorFilter(inactiveColor);
        homeTabLabel.setTextColor(inactiveColor);
        discoveryTabLabel.setTextColor(inactiveColor);
        featureTabLabel.setTextColor(inactiveColor);
        settingTabLabel.setTextColor(inactiveColor);

        switch (currentTab) {
            case 0:
                homeTabIcon.setColorFilter(activeColor);
                homeTabLabel.setTextColor(activeColor);
                break;
            case 1:
                discoveryTabIcon.setColorFilter(activeColor);
                discoveryTabLabel.setTextColor(activeColor);
                break;
            case 2:
                featureTabIcon.setColorFilter(activeColor);
                featureTabLabel.setTextColor(activeColor);
                break;
            case 3:
                settingTabIcon.setColorFilter(activeColor);
                settingTabLabel.setTextColor(activeColor);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Handles back presses in priority order: close the drawer, else hide the quick-action
        // menu, else maybe open the rate screen, else toggle the exit overlay. Each press performs
        // only one of these.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (functionMenu.getVisibility() == View.VISIBLE) {
                functionMenu.setVisibility(View.GONE);
            } else {
                // Only rate states 0 to 3 are eligible for the rate prompt. nextInt(2) yields 0 or
                // 1, so an eligible press opens the rate screen about half the time. That path
                // returns early and never shows the exit overlay.
                if (PrefsHelper.getRateState(this) == 0 || PrefsHelper.getRateState(this) == 1 || PrefsHelper.getRateState(this) == 2 || PrefsHelper.getRateState(this) == 3) {
                    Random r = new Random();
                    int number = r.nextInt(2);
                    if (number == 1) {
                        Intent i = new Intent(this, RateAppActivity.class);
                        i.putExtra("isExit", true);
                        startActivity(i);
                        // An interstitial runs only when the remote "config_on" flag is set. Unity
                        // Ads is tried only when neither interstitial network had an ad loaded.
                        // The same pattern is repeated in the exit-overlay branch below.
                        if (SettingConfigs.getInstance().getConfig().getBoolean("config_on") && !showInterstitialIfLoaded()) {
                            if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                UnityAds.show(this, getString(R.string.INTER_UNI));
                            }
                        }
                        return;
                    }
                }
                if (exitDialog.getVisibility() == View.GONE) {
                    if (SettingConfigs.getInstance().getConfig().getBoolean("config_on") && !showInterstitialIfLoaded()) {
                        if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(this, getString(R.string.INTER_UNI));
                        }
                    }
                    // The overlay appears 300 ms after any interstitial show call, not at once. A
                    // back press while it is visible hides it instead, so two presses with nothing
                    // else open return to the screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitDialog.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                } else {
                    exitDialog.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabMain:
                // Opening the menu replays the floating animation on the close button; pressing
                // the main button while the menu is already open does nothing.
                if (functionMenu.getVisibility() == View.GONE) {
                    functionMenu.setVisibility(View.VISIBLE);
                    fabClose.startAnimation(floatingAnimation);
                }
                break;
            case R.id.fabMainClose:
                if (functionMenu.getVisibility() == View.VISIBLE) {
                    functionMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.lnHidePhoto:
                // Starts the album picker in photo mode, passing the media path fresh from
                // AnalyticsHelper rather than the cached static. It then tries an interstitial
                // with a Unity fallback, with no "config_on" check, and closes the menu.
                startActivity(new Intent(this, AlbumMediaActivity.class)
                        .putExtra("video", false)
                        .putExtra("path", AnalyticsHelper.getMediaPath(this)));
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }
                }
                functionMenu.setVisibility(View.GONE);
                break;
            case R.id.lnHideVideo:
                // Same as the photo case, except that "video" is true.
                startActivity(new Intent(this, AlbumMediaActivity.class)
                        .putExtra("video", true)
                        .putExtra("path", AnalyticsHelper.getMediaPath(this)));
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }
                }
                functionMenu.setVisibility(View.GONE);
                break;
            case R.id.lnCreateFolder:
                // These three actions delegate to the home fragment kept in setupMainUi. This
                // works regardless of the visible page because the pager's offscreen limit keeps
                // that fragment alive.
                homeFragment.showCreateFolderDialog();
                functionMenu.setVisibility(View.GONE);
                break;
            case R.id.lnTakePhoto:
                homeFragment.capturePhoto();
                functionMenu.setVisibility(View.GONE);
                break;
            case R.id.lnTakeVideo:
                homeFragment.captureVideo();
                functionMenu.setVisibility(View.GONE);
                break;
            case R.id.lnHomeMain:
                // currentTab is set and the highlight redrawn here directly, and onPageSelected
                // repeats both when the page actually changes. Clicking the tab already shown
                // triggers no page change and no ad count.
                currentTab = 0;
                viewPager.setCurrentItem(0);
                updateTabHighlight();
                break;
            case R.id.lnDiscoveryMain:
                currentTab = 1;
                viewPager.setCurrentItem(1);
                updateTabHighlight();
                break;
            case R.id.lnFeatureMain:
                currentTab = 2;
                viewPager.setCurrentItem(2);
                updateTabHighlight();
                break;
            case R.id.lnSettingMain:
                currentTab = 3;
                viewPager.setCurrentItem(3);
                updateTabHighlight();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);
        try {
            // Billing is created and initialized before the consent request. billingReady stays
            // false until onBillingInitialized, so an ad-free choice in a consent form shown
            // before then only gets the not-initialized toast. A failure in either call skips the
            // consent request.
            String base64Key = getString(R.string.BASE64);
            billingManager = BillingProcessor.newBillingProcessor(this, base64Key, this);
            billingManager.initialize();
            requestConsentInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cached in a static field for use outside this activity; the quick actions here read the
        // path again instead.
        mediaPath = AnalyticsHelper.getMediaPath(this);
        // Adds one gem on every creation, including recreation after a configuration change, and
        // shows a toast each time.
        PrefsHelper.setGems(this, PrefsHelper.getGems(this) + 1);
        Toast.makeText(this, "You receipted 1 gems!", Toast.LENGTH_LONG).show();
        setupMainUi();
        setupExitDialog();
        isActive = true;
        // An in-app broadcast with action "gift" opens the rewarded-video flow with the gift
        // reward range. Registering as not exported keeps other apps from triggering it.
        giftReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showRewardedVideo(true);
            }
        };
        IntentFilter giftFilter = new IntentFilter("gift");
        ContextCompat.registerReceiver(this, giftReceiver, giftFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // All cleanup shares one try block, so an exception in an early step, for example clearing
        // the animation, skips the billing release and the receiver unregistering after it. Each
        // receiver is unregistered only when its field is set.
        super.onDestroy();
        try {
            isActive = false;
            giftImage.clearAnimation();
            if (billingManager != null) {
                billingManager.release();
            }
            if (earlyReceiver != null) {
                unregisterReceiver(earlyReceiver);
            }
            if (giftReceiver != null) {
                unregisterReceiver(giftReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each branch opens a screen or runs a helper, and only the privacy item follows with an
        // interstitial and Unity fallback. The drawer is closed afterwards in every case, and true
        // marks the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_rate_us) {
            startActivity(new Intent(this, RateAppActivity.class));
        } else if (id == R.id.nav_feedback) {
            PhotoFileUtils.sendFeedback(this);
        } else if (id == R.id.nav_policy) {
            try {
                startActivity(new Intent(this, PrivacyActivity.class));
                if (!showInterstitialIfLoaded()) {
                    if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_share) {
            PhotoFileUtils.shareApp(this);
        } else if (id == R.id.nav_vip) {
            try {
                Intent vipIntent = new Intent(this, VipActivity.class);
                vipIntent.putExtra("id", true);
                startActivity(vipIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_RemoveAds) {
            try {
                purchaseRemoveAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_moreapps) {
            startActivity(new Intent(this, GameActivity.class));
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Window flags are re-read from preferences on every resume, so a preference changed
            // while this screen was in the background takes effect as soon as it returns.
            // FLAG_SECURE blocks screenshots and keeps the window content out of recent-apps
            // previews.
            if (PrefsHelper.isPreventSpying(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            if (PrefsHelper.isKeepScreenOn(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingInitialized() {
        // The only place billingReady becomes true; purchaseRemoveAds checks it before launching a
        // purchase.
        billingReady = true;
    }

    /**
     * Loads and shows an AdMob rewarded video, with a loading dialog and a 15-second timeout when
     * isGift is true. Every caller in this class passes true. The shared rewarded instance gets a
     * new listener on each call, which replaces the previous one.
     */
    private void showRewardedVideo(final boolean isGift) {
        try {
            if (PhotoFileUtils.isNetworkAvailable(this)) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdClosed() {
                    }

                    @Override
                    public void onRewarded(RewardItem item) {
                        try {
                            // nextInt(10) gives 0 to 9, so a gift adds between 1 and 10 gems (a
                            // draw of 6 adds 7), and a non-gift adds 1. The stored total, the
                            // drawer label and a "gems" broadcast are all updated so other screens
                            // can refresh.
                            int reward = isGift ? new Random().nextInt(10) + 1 : 1;
                            PrefsHelper.setGems(MainActivity.this, PrefsHelper.getGems(MainActivity.this) + reward);
                            gemsText.setText(PrefsHelper.getGems(MainActivity.this) + "");
                            Toast.makeText(MainActivity.this, "You receipted " + reward + " gems!", Toast.LENGTH_LONG).show();
                            sendBroadcast(new Intent("gems"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        try {
                            // Failures are handled only in gift mode: the loading dialog is closed
                            // and a Unity video is tried. The gift reward is credited right after
                            // Unity is asked to show the video. If Unity is not ready, a failure
                            // toast appears instead.
                            if (isGift) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                    UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                    int reward = 0;
                                    if (isGift) {
                                        reward = new Random().nextInt(10) + 1;
                                    } else {
                                        reward = 1;
                                    }
                                    PrefsHelper.setGems(MainActivity.this, PrefsHelper.getGems(MainActivity.this) + reward);
                                    gemsText.setText(PrefsHelper.getGems(MainActivity.this) + "");
                                    Toast.makeText(MainActivity.this, "You receipted " + reward + " gems!", Toast.LENGTH_LONG).show();
                                    sendBroadcast(new Intent("gems"));
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.load_video_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Shows the ad as soon as it loads and dismisses the loading dialog.
                        // Because the dialog is gone by then, the 15-second timeout later finds it
                        // not showing and stays silent.
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });

                AdRequest adRequest;
                // Uses the same consent-based choice of request as the interstitial loaders.
                String consentStatus = ConsentInformation.getInstance(this).getConsentStatus().toString();
                if (consentStatus.equals(ConsentStatus.PERSONALIZED.toString())) {
                    adRequest = new AdRequest.Builder().build();
                } else if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, AdHelper.getNonPersonalizedExtras())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }

                // The load starts before the dialog is shown. A fast load callback could therefore
                // run first, which is why each dismissal checks isShowing.
                rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), adRequest);

                if (isGift) {
                    try {
                        // Not cancelable, so the user waits until the ad loads, the load fails or
                        // the timeout fires.
                        loadingDialog = new ProgressDialog(this);
                        loadingDialog.setIcon(R.drawable.ic_gift);
                        loadingDialog.setTitle(R.string.gift_for_you);
                        loadingDialog.setMessage(getString(R.string.wait_video));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After 15 seconds, a dialog still showing means neither the load nor the
                    // failure callback has run yet. It is then dismissed with a failure toast, and
                    // an ad that is still not loaded is destroyed. For example, a load at 4 s
                    // dismisses the dialog early, so this check finds nothing to do.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(MainActivity.this, R.string.load_video_fail, Toast.LENGTH_SHORT).show();
                                }
                                if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.destroy(MainActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 15000);
                }
            } else {
                // Offline calls do nothing except show a toast; no ad request is made.
                Toast.makeText(this, R.string.check_connect_internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        // Confirms the purchase and rechecks the remove-ads product so the stored ad-free flag
        // updates at once. Later interstitial loads then return without building a request.
        refreshAdFreeState();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable) {
        // Shows the same cancel toast for every error code, including an explicit user cancel.
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }
}
