package com.mivolia.photovault.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivolia.photovault.R;

/**
 * Loads the ad slots that the screens hold, and builds the extras of a non-personalized request.
 */
public class AdHelper {

    public static Bundle getNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Loads one ad into the container, the bigger size when large is set. The container is hidden
     * when ads are removed or when no ad loads.
     */
    public static void loadNativeAd(final LinearLayout container, Activity activity, boolean large) {
        if (PrefsHelper.isAdsRemoved(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(large ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.NATIVE_G));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
