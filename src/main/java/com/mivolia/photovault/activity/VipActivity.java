/*
 * Shows a subscription offer screen that sells one subscription through the anjlab
 * BillingProcessor. onCreate builds the views, starts billing and arms a delayed close button.
 * onBillingInitialized fills in the price and unlocks the purchase button, and onProductPurchased
 * stores premium, ad-free and coin rewards through PrefsHelper before opening MainActivity.
 * Closing always goes through onBackPressed, which either just finishes or opens MainActivity
 * behind a loading dialog while trying an interstitial ad. onDestroy dismisses that dialog and
 * releases the billing processor.
 */
package com.mivolia.photovault.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;
import com.unity3d.ads.UnityAds;

public class VipActivity extends Activity implements BillingProcessor.IBillingHandler {


    private BillingProcessor billingProcessor;
    /**
     * Stays false until onBillingInitialized runs, and the purchase button refuses to subscribe
     * while it is false.
     */
    private boolean billingReady = false;
    private Button startFreeTrialButton;
    private ImageView closeFreeTrialButton;
    TextView priceText;
    ProgressDialog loadingDialog;

    /**
     * Read from the boolean extra "id"; true makes closing a plain finish, and false returns to
     * MainActivity with an ad attempt.
     */
    boolean exitDirectly = false;
    /**
     * Set true only by the delayed runnable in onCreate, so back presses before then are ignored.
     */
    boolean closeEnabled = false;

    // Purchase completed
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        try {
            Toast.makeText(this, "Thanks for your Purchased!", Toast.LENGTH_SHORT).show();
            PrefsHelper.setPremium(this, true);
            PrefsHelper.setAdFree(this, true);
            // Coins are added to the stored balance, so a balance of 10 becomes 1009.
            PrefsHelper.setCoins(this, PrefsHelper.getCoins(this) + 999);

            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Purchase history restored
    @Override
    public void onPurchaseHistoryRestored() {

    }

    // Billing error
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, "Unable to process billing", Toast.LENGTH_SHORT).show();
    }

    // Billing initialized
    @Override
    public void onBillingInitialized() {
        billingReady = true;

        try {
            // If the listing lookup returns null, the field access throws and the catch leaves the
            // label as the layout set it; otherwise a price such as "$4.99" shows as
            // "$4.99/Month".
            priceText.setText(billingProcessor.getSubscriptionListingDetails(getString(R.string.ID_SUBSCRIPTION)).priceText + "/Month");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees each result first, and only results it does not claim reach
        // the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Without this guard the screen could be dismissed before the close button has
            // appeared.
            if (closeEnabled) {
                if (exitDirectly) {
                    finish();
                } else {
                    showLoadingDialog();

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));


                    // Unity Ads is tried only when SplActivity.showInterstitial returns false, and
                    // only if the SDK is initialized and the placement is ready.
                    if (!SplActivity.showInterstitial()) {
                        if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(VipActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                    // Finishing after starting MainActivity removes the offer screen from the back
                    // stack on this path too.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity);
        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        startFreeTrialButton = findViewById(R.id.bt_start_free_trial);
        closeFreeTrialButton = findViewById(R.id.bt_close_free_trial);
        priceText = findViewById(R.id.tvPrice);

        try {
            LinearLayout layoutNative = findViewById(R.id.lnNative);
            AdHelper.loadNativeAd(layoutNative, VipActivity.this, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            closeEnabled = false;
            if (getIntent().hasExtra("id")) {
                // Only read when the extra is present, so without it exitDirectly keeps its
                // default of false.
                exitDirectly = getIntent().getBooleanExtra("id", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The close button only appears and works after a short delay
        closeFreeTrialButton.setVisibility(View.INVISIBLE);
        // The runnable fires 1500 ms later on the thread that created the Handler, enabling
        // closing and showing the button together.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeEnabled = true;
                closeFreeTrialButton.setVisibility(View.VISIBLE);
            }
        }, 1500);


        // The license key comes from the BASE64 string resource; initialize starts the connection
        // that later calls onBillingInitialized or onBillingError.
        billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
        billingProcessor.initialize();

        startFreeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchases are blocked until the onBillingInitialized() callback has set billingReady.
                if (billingReady) {
                    billingProcessor.subscribe(VipActivity.this, getString(R.string.ID_SUBSCRIPTION));
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeFreeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {

        try {
            // The dialog exists only if the non-direct close path ran, so it may still be null
            // here.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Releasing the processor ends its connection to the billing service when the screen goes
        // away.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }


    /**
     * Each call builds a new dialog and overwrites the field, so onDestroy can dismiss only the
     * most recent one.
     */
    private void showLoadingDialog() {
        try {
            loadingDialog = new ProgressDialog(VipActivity.this);
            loadingDialog.setIcon(R.drawable.icon);
            loadingDialog.setTitle("Loading data...");
            loadingDialog.setMessage("Please wait");
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
