/*
 * Runs a two-step numeric keypad flow that creates the app password: the user types 4 to 16
 * digits, presses check, then types them again to confirm. All state lives in the step counter and
 * the two digit strings, and every key press goes through onClick into appendDigit, deleteDigit,
 * submit or resetState. A text watcher on the shown digits enables the check button only once at
 * least four digits are on screen. On a match, onPasswordConfirmed opens the email or VIP screen,
 * stores the password through PrefsHelper and closes this screen.
 */
package com.mivolia.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

public class RequirePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgDelete, imgCheck;
    TextView[] numberButtons = new TextView[10];
    TextView passwordText;
    TextView notiText;
    Button resetButton;
    /**
     * Digits typed in step 1; confirmPassword holds the step 2 digits, and appendDigit caps both
     * at 16 characters.
     */
    String password = "";
    String confirmPassword = "";
    /**
     * 1 while the new password is typed, 2 while it is confirmed; key presses in any other state
     * change nothing.
     */
    int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_password);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        LinearLayout lnNative = findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, this, true);
        bindViews();
        // The watcher is attached before resetState, so the empty text that resetState sets passes
        // through it and the check button starts disabled.
        addPasswordWatcher();
        resetState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Checked on every resume, so a change to the anti-spying preference takes effect when
            // the user returns here; FLAG_SECURE keeps the window out of screenshots and
            // non-secure displays.
            if (PrefsHelper.isPreventSpying(this)){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        imgDelete = findViewById(R.id.imgDelRequirePassword);
        imgCheck = findViewById(R.id.imgCheckRequirePassword);

        numberButtons[0] = findViewById(R.id.btNumber0RequirePassword);
        numberButtons[1] = findViewById(R.id.btNumber1RequirePassword);
        numberButtons[2] = findViewById(R.id.btNumber2RequirePassword);
        numberButtons[3] = findViewById(R.id.btNumber3RequirePassword);
        numberButtons[4] = findViewById(R.id.btNumber4RequirePassword);
        numberButtons[5] = findViewById(R.id.btNumber5RequirePassword);
        numberButtons[6] = findViewById(R.id.btNumber6RequirePassword);
        numberButtons[7] = findViewById(R.id.btNumber7RequirePassword);
        numberButtons[8] = findViewById(R.id.btNumber8RequirePassword);
        numberButtons[9] = findViewById(R.id.btNumber9RequirePassword);

        passwordText = findViewById(R.id.tvPasswordRequirePassword);
        notiText = findViewById(R.id.tvNotiRequirePassword);
        resetButton = findViewById(R.id.btResetRequirePassword);

        // Every one of the ten ids must resolve in the layout, or setting the listener throws.
        for (int i = 0; i < numberButtons.length; i++)
            numberButtons[i].setOnClickListener(this);

        imgDelete.setOnClickListener(this);
        imgCheck.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNumber0RequirePassword:
                appendDigit(0);
                break;
            case R.id.btNumber1RequirePassword:
                appendDigit(1);
                break;
            case R.id.btNumber2RequirePassword:
                appendDigit(2);
                break;
            case R.id.btNumber3RequirePassword:
                appendDigit(3);
                break;
            case R.id.btNumber4RequirePassword:
                appendDigit(4);
                break;
            case R.id.btNumber5RequirePassword:
                appendDigit(5);
                break;
            case R.id.btNumber6RequirePassword:
                appendDigit(6);
                break;
            case R.id.btNumber7RequirePassword:
                appendDigit(7);
                break;
            case R.id.btNumber8RequirePassword:
                appendDigit(8);
                break;
            case R.id.btNumber9RequirePassword:
                appendDigit(9);
                break;
            case R.id.btResetRequirePassword:
                // Reset acts only while the button is shown, which submit arranges on entering
                // step 2 and resetState undoes.
                if (resetButton.getVisibility() == View.VISIBLE)
                    resetState();
                break;
            case R.id.imgCheckRequirePassword:
                submit();
                break;
            case R.id.imgDelRequirePassword:
                deleteDigit();
                break;
        }
    }

    private void appendDigit(int n) {
        if (step == 1) {
            // The int is appended as its decimal character, so pressing 4 then 7 gives "47"; a
            // 17th digit is refused with a toast.
            if (password.length() < 16) {
                password += n;
                passwordText.setText(password);
            } else {
                Toast.makeText(this, R.string.pass_maximum, Toast.LENGTH_SHORT).show();
            }
        } else if (step == 2) {
            if (confirmPassword.length() < 16) {
                confirmPassword += n;
                passwordText.setText(confirmPassword);
            } else {
                Toast.makeText(this, R.string.pass_maximum, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void deleteDigit() {
        if (step == 1) {
            // Deleting on an empty entry keeps it empty, but the text is still reset so the
            // display stays in sync.
            if (password.length() > 0)
                password = password.substring(0, password.length() - 1);
            passwordText.setText(password);
        } else if (step == 2) {
            if (confirmPassword.length() > 0)
                confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
            passwordText.setText(confirmPassword);
        }
    }

    private void submit() {
        // The check button is enabled only while the shown entry has four or more digits, so an
        // entry shorter than four never gets here as enabled.
        if (imgCheck.isEnabled()) {
            if (step == 1) {
                step = 2;
                notiText.setText(R.string.pass_re_enter);
                // Clearing the display runs the watcher and disables check again until the
                // confirmation reaches four digits; the first entry stays in password.
                passwordText.setText("");
                resetButton.setVisibility(View.VISIBLE);
            } else if (step == 2) {
                // For example "1234" then "1234" is accepted, while "1234" then "12345" clears
                // only the confirmation and stays in step 2 for another try.
                if (password.equals(confirmPassword)) {
                    onPasswordConfirmed();
                } else {
                    confirmPassword = "";
                    passwordText.setText("");
                    Toast.makeText(this, R.string.pass_invalid, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs once both entries match. ChangePasswordActivity overrides it to stay out of the
     * first-run flow.
     */
    protected void onPasswordConfirmed() {
        // An empty stored email means that step of setup has not been done, so the email screen
        // comes next; otherwise the VIP screen opens.
        if (PrefsHelper.getEmail(this).equals("")) {
            startActivity(new Intent(this, RequireEmailActivity.class));
        } else {
            startActivity(new Intent(this, VipActivity.class));
        }
        // The password is saved only after both entries match; finish removes this screen so Back
        // does not return to it.
        PrefsHelper.setPassword(this, password);
        finish();
    }

    /**
     * Puts the flow back at step 1 with both entries empty, the create prompt shown and the reset
     * button hidden.
     */
    private void resetState() {
        step = 1;
        password = "";
        confirmPassword = "";
        passwordText.setText("");
        notiText.setText(R.string.pass_create);
        resetButton.setVisibility(View.INVISIBLE);
    }

    private void addPasswordWatcher() {
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is of the characters on screen, which is whichever of the two entries
                // the current step shows.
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
}
