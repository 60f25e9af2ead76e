/*
 * Shows a PIN keypad that gates entry to the app, with email recovery offered after a wrong PIN.
 * Digit and delete taps edit the password string and mirror it into tvPassword, whose text watcher
 * enables the check button at four or more digits. A check compares the entry with the stored
 * primary and second passwords from PrefsHelper and sends the user to MainActivity or VipActivity
 * by VIP status. A failed check clears the input and reveals the recovery button, which swaps the
 * keypad layout for the recovery layout. onCreate binds the views before installing the watcher
 * and calling resetInput, since both use the bound views.
 */
package com.mivolia.photovault.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keypad keys indexed by their digit, so numberButtons[0] is the 0 key; bindViews fills every
     * slot before the listener loop dereferences them.
     */
    TextView[] numberButtons = new TextView[10];
    ImageView imgDelete, imgCheck;
    TextView tvPassword;

    /**
     * Entered PIN as plain digit characters, starting empty; appendDigit, deleteDigit and
     * resetInput each write it to tvPassword so the display and this value stay equal.
     */
    String password = "";
    TextView tvNotification;
    Button btRecovery, btProceed;

    LinearLayout passwordLayout, recoveryLayout;
    EditText emailInput;

    @Override
    public void onBackPressed() {
        // Back first leaves recovery mode and returns to the keypad; only from the keypad does it
        // try an interstitial and ask whether to exit.
        if (recoveryLayout.getVisibility() == View.VISIBLE) {
            recoveryLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            SplActivity.showInterstitial();
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every view registered in bindViews, dispatching by view ID; the
        // recovery button only switches layouts, while proceed passes the trimmed email text.
        switch (view.getId()) {
            case R.id.btNumber1Login:
                appendDigit(1);
                break;

            case R.id.btNumber2Login:
                appendDigit(2);
                break;

            case R.id.btNumber3Login:
                appendDigit(3);
                break;

            case R.id.btNumber4Login:
                appendDigit(4);
                break;

            case R.id.btNumber5Login:
                appendDigit(5);
                break;

            case R.id.btNumber6Login:
                appendDigit(6);
                break;

            case R.id.btNumber7Login:
                appendDigit(7);
                break;

            case R.id.btNumber8Login:
                appendDigit(8);
                break;

            case R.id.btNumber9Login:
                appendDigit(9);
                break;

            case R.id.btNumber0Login:
                appendDigit(0);
                break;

            case R.id.imgCheckLogin:
                checkPassword();
                break;

            case R.id.imgDelLogin:
                deleteDigit();
                break;

            case R.id.btRecoveryLogin:
                recoveryLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                break;

            case R.id.btProceedLogin:
                submitRecoveryEmail(emailInput.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    /**
     * Sends the stored password only when the input passes format validation and also exactly
     * equals the saved address (case-sensitive String.equals). After sending, the keypad layout
     * comes back 500 ms later on the main thread. Each failure case has its own toast, so a
     * malformed address can be told apart from a mismatched one.
     */
    private void submitRecoveryEmail(String emailInput) {
        if (PhotoFileUtils.isValidEmail(emailInput)) {
            if (emailInput.equals(PrefsHelper.getEmail(LoginActivity.this))) {
                PhotoFileUtils.sendPasswordEmail(LoginActivity.this, emailInput);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recoveryLayout.setVisibility(View.GONE);
                        passwordLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            } else
                Toast.makeText(LoginActivity.this, "Please enter the email address you use to retrieve your password", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, R.string.email_invalid, Toast.LENGTH_SHORT).show();
    }

    private void appendDigit(int digit) {

        // The PIN is limited to 16 digits
        if (password.length() < 16) {
            // Appending an int concatenates its decimal digit, e.g. "12" plus 3 gives "123"; the
            // setText then runs the watcher, which re-evaluates whether check is enabled.
            this.password += digit;
            tvPassword.setText(this.password);
        } else {
            Toast.makeText(this, R.string.pass_maximum, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing while the check button is disabled, that is under four digits. A match against
     * the primary password, or against a non-empty second password, opens MainActivity for VIP
     * users or VipActivity otherwise, and finish keeps back from returning to the lock. An unset
     * second password, stored as empty, is skipped. Any mismatch clears the input, shows a toast
     * and reveals recovery.
     */
    private void checkPassword() {

        if (imgCheck.isEnabled()) {
            if (this.password.equals(PrefsHelper.getPassword(this))) {
                if (PrefsHelper.isVipUser(this)) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, VipActivity.class));
                }
                finish();

            } else if (!PrefsHelper.getSecondPassword(this).equals("")) {

                if (this.password.equals(PrefsHelper.getSecondPassword(this))) {
                    if (PrefsHelper.isVipUser(this)) {
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        startActivity(new Intent(this, VipActivity.class));
                    }
                    finish();
                } else {
                    resetInput();
                    Toast.makeText(LoginActivity.this, R.string.pass_invalid, Toast.LENGTH_SHORT).show();

                    // Must come after resetInput, which hides the recovery button; in the reverse
                    // order the button would stay hidden.
                    btRecovery.setVisibility(View.VISIBLE);

                }

            } else {
                resetInput();
                Toast.makeText(LoginActivity.this, R.string.pass_invalid, Toast.LENGTH_SHORT).show();
                btRecovery.setVisibility(View.VISIBLE);

            }
        }
    }

    private void deleteDigit() {
        if (this.password.length() > 0) {
            // Drops the last digit, e.g. "1234" becomes "123"; on an empty PIN nothing is removed,
            // but the display is still rewritten.
            this.password = this.password.substring(0, this.password.length() - 1);
        }
        this.tvPassword.setText(this.password);
    }

    private void bindViews() {
        imgDelete = findViewById(R.id.imgDelLogin);
        imgCheck = findViewById(R.id.imgCheckLogin);
        numberButtons[0] = findViewById(R.id.btNumber0Login);
        numberButtons[1] = findViewById(R.id.btNumber1Login);
        numberButtons[2] = findViewById(R.id.btNumber2Login);
        numberButtons[3] = findViewById(R.id.btNumber3Login);
        numberButtons[4] = findViewById(R.id.btNumber4Login);
        numberButtons[5] = findViewById(R.id.btNumber5Login);
        numberButtons[6] = findViewById(R.id.btNumber6Login);
        numberButtons[7] = findViewById(R.id.btNumber7Login);
        numberButtons[8] = findViewById(R.id.btNumber8Login);
        numberButtons[9] = findViewById(R.id.btNumber9Login);

        tvPassword = findViewById(R.id.tvPasswordLogin);
        tvNotification = findViewById(R.id.tvNotiLogin);
        btRecovery = findViewById(R.id.btRecoveryLogin);
        passwordLayout = findViewById(R.id.lnPasswordLogin);
        recoveryLayout = findViewById(R.id.lnRecoveryLogin);
        btProceed = findViewById(R.id.btProceedLogin);
        emailInput = findViewById(R.id.edtEmailLogin);

        for (int i = 0; i < numberButtons.length; i++) {
            numberButtons[i].setOnClickListener(this);
        }
        imgDelete.setOnClickListener(this);
        imgCheck.setOnClickListener(this);
        btRecovery.setOnClickListener(this);
        btProceed.setOnClickListener(this);
    }

    /**
     * Returns the screen to its starting keypad state: the PIN is cleared, the recovery button and
     * recovery layout are hidden, and the keypad layout is shown.
     */
    private void resetInput() {
        tvNotification.setText(R.string.login);
        password = "";
        tvPassword.setText("");
        btRecovery.setVisibility(View.GONE);
        recoveryLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Yes is wired as the negative button and No as the positive, so Yes dismisses and finishes
     * the activity while No only dismisses.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Are you sure?");
        builder.setMessage("Do you want to exit app");
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void addPasswordWatcher() {
        // Listens on the display view rather than on the password field, so every setText made by
        // the keypad methods drives the check button's enabled state and tint.
        tvPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check button is only enabled once at least 4 digits are entered
                if (s.length() < 4) {
                    imgCheck.setColorFilter(getResources().getColor(R.color.status_bar));
                    imgCheck.setEnabled(false);
                } else {
                    imgCheck.setColorFilter(getResources().getColor(R.color.white));
                    imgCheck.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);

        bindViews();
        addPasswordWatcher();
        // Requires bindViews first, since it touches the notification text, the PIN view and both
        // layouts.
        resetInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FLAG_SECURE is reapplied on each resume so a change to the prevent-spying preference
        // made on another screen takes effect on return; the flag blocks screenshots and hides the
        // window in the recent-apps preview.
        try {
            if (PrefsHelper.isPreventSpying(this))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
