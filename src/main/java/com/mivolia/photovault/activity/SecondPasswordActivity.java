/*
 * Lets the user set an alternative numeric password on a single keypad screen, with no
 * confirmation entry. Digit and delete presses edit one string shown in a text view, and a watcher
 * on that view enables the check button once four or more digits are shown. Pressing check stores
 * the digits through PrefsHelper and closes the screen; the toolbar's up arrow closes it without
 * saving.
 */
package com.mivolia.photovault.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivolia.photovault.R;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

public class SecondPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgDelete, imgCheck;
    TextView[] numberButtons = new TextView[10];
    TextView passwordText;
    /**
     * The typed digits, at most 16; it is what submit saves.
     */
    String password = "";
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_password);

        PhotoFileUtils.applyStatusBarColor(this, R.color.status_bar);

        LinearLayout lnNative = findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, this, true);
        bindViews();
        addPasswordWatcher();
        // Runs after the watcher is attached, so setting the empty text leaves the check button
        // disabled from the start.
        clearPassword();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-evaluated on each resume so the anti-spying preference applies as soon as the
            // user comes back; FLAG_SECURE keeps the window out of screenshots and non-secure
            // displays.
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
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is a fixed literal rather than a string resource, so it is not translated.
        getSupportActionBar().setTitle("Alternative password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imgDelete = findViewById(R.id.imgDelSecondPassword);
        imgCheck = findViewById(R.id.imgCheckSecondPassword);

        numberButtons[0] = findViewById(R.id.btNumber0SecondPassword);
        numberButtons[1] = findViewById(R.id.btNumber1SecondPassword);
        numberButtons[2] = findViewById(R.id.btNumber2SecondPassword);
        numberButtons[3] = findViewById(R.id.btNumber3SecondPassword);
        numberButtons[4] = findViewById(R.id.btNumber4SecondPassword);
        numberButtons[5] = findViewById(R.id.btNumber5SecondPassword);
        numberButtons[6] = findViewById(R.id.btNumber6SecondPassword);
        numberButtons[7] = findViewById(R.id.btNumber7SecondPassword);
        numberButtons[8] = findViewById(R.id.btNumber8SecondPassword);
        numberButtons[9] = findViewById(R.id.btNumber9SecondPassword);

        passwordText = findViewById(R.id.tvPasswordSecondPassword);

        // Each of the ten digit ids must be present in the layout, or setting its listener throws.
        for (int i = 0; i < numberButtons.length; i++)
            numberButtons[i].setOnClickListener(this);

        imgDelete.setOnClickListener(this);
        imgCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNumber0SecondPassword:
                appendDigit(0);
                break;
            case R.id.btNumber1SecondPassword:
                appendDigit(1);
                break;
            case R.id.btNumber2SecondPassword:
                appendDigit(2);
                break;
            case R.id.btNumber3SecondPassword:
                appendDigit(3);
                break;
            case R.id.btNumber4SecondPassword:
                appendDigit(4);
                break;
            case R.id.btNumber5SecondPassword:
                appendDigit(5);
                break;
            case R.id.btNumber6SecondPassword:
                appendDigit(6);
                break;
            case R.id.btNumber7SecondPassword:
                appendDigit(7);
                break;
            case R.id.btNumber8SecondPassword:
                appendDigit(8);
                break;
            case R.id.btNumber9SecondPassword:
                appendDigit(9);
                break;
            case R.id.imgCheckSecondPassword:
                submit();
                break;
            case R.id.imgDelSecondPassword:
                deleteDigit();
                break;
        }
    }

    private void appendDigit(int n) {

        // Each digit is appended as its decimal character, for example 3 then 0 gives "30"; once
        // 16 digits are held, further presses only show a toast.
        if (password.length() < 16) {
            password += n;
            passwordText.setText(password);
        } else {
            Toast.makeText(this, R.string.pass_maximum, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteDigit() {

        // An empty entry stays empty; the display is reset either way.
        if (password.length() > 0)
            password = password.substring(0, password.length() - 1);
        passwordText.setText(password);

    }

    private void submit() {
        // Enabled only while four or more digits are shown, so whatever 4 to 16 digits were typed
        // are saved as they stand, replacing any earlier alternative password.
        if (imgCheck.isEnabled()) {
            Toast.makeText(this, "Save alternative password success", Toast.LENGTH_SHORT).show();
            PrefsHelper.setSecondPassword(this, password);
            finish();
        }
    }

    private void clearPassword() {
        password = "";
        passwordText.setText(password);
    }

    private void addPasswordWatcher() {
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below four digits the button is tinted with the status bar color and disabled;
                // from four on it is white and enabled.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without saving; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
