/*
 * A settings screen that shows stored preferences as switches and writes the user's changes back
 * through PrefsHelper. onCreateView inflates the layout, asks AdHelper to load a native ad into
 * its container, looks up the views and attaches listeners. The switches get their checked states
 * only when onResume runs loadSettings, so coming back from the email or second-password screens
 * shows what those screens saved. Row taps go through this fragment's own onClick, which opens the
 * password screen, shares the app, or asks before deleting the media directory. The screen-capture
 * flag on the host window is applied both on load and when the prevent-spying switch is tapped.
 */
package com.mivolia.photovault.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.mivolia.photovault.R;
import com.mivolia.photovault.activity.ChangePasswordActivity;
import com.mivolia.photovault.activity.EditEmailActivity;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.activity.SecondPasswordActivity;
import com.mivolia.photovault.util.AdHelper;
import com.mivolia.photovault.util.PhotoFileUtils;
import com.mivolia.photovault.util.PrefsHelper;

import java.io.File;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * These view references are filled by bindViews during onCreateView. loadSettings and the
     * listeners use them, so neither may run before the view exists.
     */
    SwitchCompat hideFilesSwitch;
    SwitchCompat keepScreenOnSwitch;
    SwitchCompat preventSpyingSwitch;
    SwitchCompat emailSwitch;
    SwitchCompat secondPasswordSwitch;
    SwitchCompat bugSwitch;
    LinearLayout changePasswordLayout;
    LinearLayout recommendLayout;
    LinearLayout resetLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        LinearLayout lnNative = view.findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, getActivity(), true);
        // bindViews must run before setListeners because the listeners dereference the switch
        // fields. The checked states are set later, in onResume.
        bindViews(view);
        setListeners();
        return view;
    }

    private void bindViews(View view) {
        hideFilesSwitch = view.findViewById(R.id.swHideFiles);
        keepScreenOnSwitch = view.findViewById(R.id.swKeepScreenOn);
        preventSpyingSwitch = view.findViewById(R.id.swPreventSpying);
        emailSwitch = view.findViewById(R.id.swEmail);
        secondPasswordSwitch = view.findViewById(R.id.swSecondPassword);
        bugSwitch = view.findViewById(R.id.swBug);
        changePasswordLayout = view.findViewById(R.id.lnChangePassword);
        recommendLayout = view.findViewById(R.id.lnRecommend);
        resetLayout = view.findViewById(R.id.lnReset);
        // Only these three rows use the fragment's own onClick; each switch gets its own listener
        // in setListeners.
        resetLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
    }

    /**
     * Copies every stored preference onto its switch and reapplies the secure-window flag, so the
     * screen matches storage after any other screen has changed it.
     */
    private void loadSettings() {
        hideFilesSwitch.setChecked(PrefsHelper.isHideFiles(getActivity()));
        keepScreenOnSwitch.setChecked(PrefsHelper.isKeepScreenOn(getActivity()));
        preventSpyingSwitch.setChecked(PrefsHelper.isPreventSpying(getActivity()));
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view. Any
        // exception, such as a NullPointerException when getActivity() returns null, is only
        // logged, and the rest of the switches still load.
        try {
            if (PrefsHelper.isPreventSpying(getActivity()))
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            else
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The email switch is on exactly when the stored email is non-null and non-empty. For
        // example, a stored null or "" leaves it off.
        if (PrefsHelper.getEmail(getActivity()) != null && !PrefsHelper.getEmail(getActivity()).equals(""))
            emailSwitch.setChecked(true);
        else
            emailSwitch.setChecked(false);
        // The second-password switch follows the same rule as the email switch, using the stored
        // second password.
        if (PrefsHelper.getSecondPassword(getActivity()) != null && !PrefsHelper.getSecondPassword(getActivity()).equals(""))
            secondPasswordSwitch.setChecked(true);
        else
            secondPasswordSwitch.setChecked(false);
        bugSwitch.setChecked(PrefsHelper.isSendBugReport(getActivity()));
    }

    private void setListeners() {
        // A click listener fires only on user taps, not on the setChecked calls in loadSettings. A
        // tap has already toggled the switch before onClick runs, so isChecked() returns the new
        // state.
        hideFilesSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrefsHelper.setHideFiles(getActivity(), hideFilesSwitch.isChecked());
            }
        });
        keepScreenOnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrefsHelper.setKeepScreenOn(getActivity(), keepScreenOnSwitch.isChecked());
            }
        });
        preventSpyingSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is saved first and then read back, so the window flag always
                // matches the stored value.
                PrefsHelper.setPreventSpying(getActivity(), preventSpyingSwitch.isChecked());
                try {
                    if (PrefsHelper.isPreventSpying(getActivity()))
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    else
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        emailSwitch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // This switch saves nothing itself. When EditEmailActivity returns, onResume
                // resets the switch from whatever email is then stored.
                startActivity(new Intent(getActivity(), EditEmailActivity.class));
            }
        });
        secondPasswordSwitch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Turning the switch on opens SecondPasswordActivity to set a password. Turning it
                // off stores an empty password, which loadSettings treats as off.
                if (secondPasswordSwitch.isChecked())
                    startActivity(new Intent(getActivity(), SecondPasswordActivity.class));
                else
                    PrefsHelper.setSecondPassword(getActivity(), "");
            }
        });
        // A checked-change listener also fires when loadSettings calls setChecked with a different
        // state. In that case it writes back the value that was just loaded.
        bugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.setSendBugReport(getActivity(), bugSwitch.isChecked());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these three fall through and do nothing.
        switch (v.getId()) {
            case R.id.lnChangePassword:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.lnRecommend:
                PhotoFileUtils.shareApp(getActivity());
                break;
            case R.id.lnReset:
                showResetDialog();
                break;
        }
    }

    /**
     * Cancel only closes the dialog. Proceed deletes the directory named by the static
     * MainActivity.mediaPath, read at the moment of the tap, and then closes the dialog.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_reset);
        builder.setTitle("Reset Gallery Vault");
        builder.setMessage("This will delete all files from your Gallery Vault and restore to factory.\n\nAre you sure?\n\nDeleted files can not be recovered");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PhotoFileUtils.deleteDirectory(new File(MainActivity.mediaPath));
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }
}
