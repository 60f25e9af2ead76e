/*
 * Holds the user on a permission screen until storage, camera and audio runtime permissions are
 * granted, plus the draw-over-apps permission on Android 10 and later. Two flags,
 * permissionsGranted and overlayGranted, are recomputed from the system in onCreate, onResume and
 * the permission and activity result callbacks. Each refresh updates the SET button labels and the
 * numbered badges that show what is still missing. The start button proceeds only when both flags
 * are true, opening password setup if no password is stored or login otherwise, then finishes.
 * bindViews must run before any refresh, because the refresh methods write to the bound buttons.
 */
package com.mivolia.photovault.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;
import com.unity3d.ads.UnityAds;

public class PermissActivity extends AppCompatActivity implements View.OnClickListener {

    Button btSet1, btSet2, btStart;
    Button btNumberNormal, btNumberSwipe;
    /**
     * Requested together under request code 127; the result callback reads grants by position (0
     * storage, 1 camera, 2 audio), so reordering this array changes which branch handles which
     * permission.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    /**
     * Count of entries in permissions not yet granted, rebuilt from zero on each
     * updatePermissionCount call.
     */
    int deniedCount;
    /**
     * permissionsGranted: every runtime permission is granted. overlayGranted: the overlay
     * requirement is met.
     */
    boolean permissionsGranted = false, overlayGranted = false;

    LinearLayout detailLayout, drawLayout;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Back never leaves this screen; the only way out is the start button once both
        // requirements are met.
        Toast.makeText(this, "Please click button SET to grant permission", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSet1RequirePermission:
                grantPermission(true);
                break;

            case R.id.btSet2RequirePermission:
                checkDrawPermission(true);
                break;

            case R.id.btStartRequirePermission:
                if (permissionsGranted && overlayGranted) {
                    showLoadingDialog();

                    // An empty stored password means none has been set up, so the user goes to
                    // password creation instead of the keypad login.
                    if (PrefsHelper.getPassword(this).equals("")) {
                        startActivity(new Intent(this, RequirePasswordActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }

                    // Falls back to a Unity Ads interstitial only when the other interstitial was
                    // not shown and the Unity placement is both initialized and ready.
                    if (!SplActivity.showInterstitial())
                        if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI)))
                            UnityAds.show(PermissActivity.this, getString(R.string.INTER_UNI));
                    // The null check covers a loading dialog that failed to build; dismissing
                    // before finish keeps the dialog from outliving its activity window.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    finish();
                } else {
                    // With a requirement still missing, this explains why and only dismisses,
                    // leaving the user here to press a SET button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.require_permission_9);
                    builder.setNegativeButton(R.string.require_permission_10, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A failure to build or show the dialog is only logged, so the navigation that follows in
     * onClick still happens.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setTitle("Loading data...");
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the fullscreen and
        // no-title setup sits above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permi);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);

        bindViews();
        bindViews();

        // Passing false only reads the current state and updates the badges; no system prompt or
        // settings page opens until the user taps a SET button.
        grantPermission(false);
        checkDrawPermission(false);

        if (!this.permissionsGranted) {
            btNumberNormal.setVisibility(View.VISIBLE);
        } else {
            btNumberNormal.setVisibility(View.GONE);
            btNumberNormal.clearAnimation();
        }

        if (!this.overlayGranted) {
            btNumberSwipe.setVisibility(View.VISIBLE);
            // The overlay badge always reads 1, since it tracks a single permission.
            btNumberSwipe.setText("1");
        } else {
            btNumberSwipe.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 128 is the code checkDrawPermission uses to open the overlay settings page; the grant is
        // read from Settings.canDrawOverlays rather than from resultCode.
        if (requestCode == 128 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.overlayGranted = Settings.canDrawOverlays(this);
            if (!this.overlayGranted) {
                this.btNumberSwipe.setVisibility(View.VISIBLE);
                this.btNumberSwipe.setText("1");
                return;
            }
            this.btSet2.setText(R.string.require_permission_10);
            this.btSet2.setTextColor(Color.WHITE);
            this.btNumberSwipe.setVisibility(View.GONE);
        }
    }

    /**
     * With fromUser true and the permission missing, opens the system overlay settings page for
     * this package; with false it only refreshes the flag and the UI. Below Android 6 overlays
     * need no runtime grant, so the flag is set outright.
     */
    private void checkDrawPermission(boolean fromUser) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overlay permission is only required from Android 10 on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                this.overlayGranted = true;
                return;
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    this.overlayGranted = false;
                } else {
                    this.overlayGranted = true;
                }
            }

            if (fromUser && !this.overlayGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getBaseContext())) {
                    // The user's choice comes back through onActivityResult with request code 128.
                    startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 128);
                } else {
                    this.overlayGranted = true;
                }
            }
            // Marks the SET button as done and hides the badge; a missing grant leaves the badge
            // as onCreate or onActivityResult last set it.
            if (this.overlayGranted) {
                this.btSet2.setText(R.string.require_permission_10);
                this.btSet2.setTextColor(Color.WHITE);
                this.btNumberSwipe.setVisibility(View.GONE);
            }
        } else {
            this.overlayGranted = true;
        }
    }

    /**
     * Recounts denied permissions each time it runs, so revoking or granting in system settings is
     * picked up. For example, if camera and audio are denied, the badge reads "2" and
     * permissionsGranted is false.
     */
    private void updatePermissionCount() {
        this.deniedCount = 0;
        int i = 0;
        while (i < this.permissions.length) {
            // The badge is written inside the loop as each denial is found and again after it, so
            // the value left showing is the full count.
            if (ContextCompat.checkSelfPermission(this, this.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                this.deniedCount++;
                this.btNumberNormal.setText("" + this.deniedCount);
                this.btNumberNormal.setVisibility(View.VISIBLE);
            }
            i += 1;
        }
        if (this.deniedCount == 0) {
            this.permissionsGranted = true;
            this.btSet1.setText(R.string.require_permission_10);
            this.btSet1.setTextColor(Color.WHITE);
            this.btNumberNormal.setVisibility(View.GONE);
            this.btNumberNormal.clearAnimation();
        } else {
            this.permissionsGranted = false;
            this.btNumberNormal.setText("" + this.deniedCount);
            this.btNumberNormal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fromUser false recounts only. fromUser true asks the system for all three permissions at
     * once when any is missing, relying on the flag from the last recount rather than recounting
     * first.
     */
    private void grantPermission(boolean fromUser) {
        if (!fromUser) {
            updatePermissionCount();
        }
        if (!this.permissionsGranted && fromUser) {
            ActivityCompat.requestPermissions(this, this.permissions, 127);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] res) {
        super.onRequestPermissionsResult(requestCode, per, res);

        // Walks the returned permissions by index and handles each of the first three the same
        // way. A denial for which the system still wants a rationale gets a toast; a denial with
        // no rationale due, which happens once prompts are blocked, gets a dialog that opens this
        // app's settings page. Each step then recounts from the live permission state rather than
        // from res.
        if (requestCode == 127) {

            boolean perWrite = false, perCamera = false, perRecord = false;

            for (int index = 0; index < per.length; index++) {
                if (index == 0) {
                    // The length check covers an empty result array, which the platform delivers
                    // when the request is cancelled.
                    if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
                        perWrite = true;
                    }

                    if (!perWrite) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // True means the user denied but can still be prompted again, so a
                            // toast suffices; false right after a denial means only system
                            // settings can grant it now.
                            if (shouldShowRequestPermissionRationale(per[0])) {
                                Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.request_permission);
                                builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 124);
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    updatePermissionCount();
                }

                // Mirrors the index 0 branch for the camera, so denying two blocked permissions
                // shows two settings dialogs in turn.
                if (index == 1) {
                    if (res.length > 0 && res[1] == PackageManager.PERMISSION_GRANTED) {
                        perCamera = true;
                    }

                    if (!perCamera) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (shouldShowRequestPermissionRationale(per[1])) {
                                Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.request_permission);
                                builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 124);
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    updatePermissionCount();
                }
                // Audio is handled at index 2; only indices 0 to 2 are examined, matching the
                // three-entry permissions array.
                if (index == 2) {
                    if (res.length > 0 && res[2] == PackageManager.PERMISSION_GRANTED) {
                        perRecord = true;
                    }
                    if (!perRecord) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(per[2])) {
                                Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(R.string.request_permission);
                                builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 124);
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                    updatePermissionCount();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on resume updates the badges after the user returns from app settings, since
        // request code 124 has no handler in onActivityResult. The overlay is re-read as well, as
        // it may have been granted outside the request-code-128 path.
        updatePermissionCount();
        checkDrawPermission(false);
    }

    /**
     * Picks the explanation layout by OS level: Android 10 and later, where the overlay grant is
     * checked, get the draw-permission layout, and earlier versions get the detail layout. All
     * three buttons share this activity's onClick.
     */
    private void bindViews() {
        btSet1 = findViewById(R.id.btSet1RequirePermission);
        btSet2 = findViewById(R.id.btSet2RequirePermission);
        btStart = findViewById(R.id.btStartRequirePermission);

        btNumberNormal = findViewById(R.id.btNumberPermissionNormal);
        btNumberSwipe = findViewById(R.id.btNumberPermissionSwipe);

        detailLayout = findViewById(R.id.lnPermissionDetail);
        drawLayout = findViewById(R.id.lnPermissionDraw);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            detailLayout.setVisibility(View.GONE);
            drawLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            drawLayout.setVisibility(View.GONE);
        }

        btSet1.setOnClickListener(this);
        btSet2.setOnClickListener(this);
        btStart.setOnClickListener(this);
    }
}
