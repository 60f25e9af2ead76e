/*
 * Checks LoginActivity's PIN check and its mailed PIN recovery. A primary PIN, a second PIN and a
 * recovery address are stored before each test.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.photovault.activity.LoginActivity;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.activity.VipActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends VaultTestBase {

    @Before
    public void storePins() {
        PrefsHelper.setPassword(app, "1234");
        PrefsHelper.setSecondPassword(app, "9999");
        PrefsHelper.setEmail(app, "me@example.com");
    }

    /**
     * Starts a fresh login screen, enters the PIN, confirms it and returns the class name of the
     * screen that opened next.
     */
    private String screenAfter(String pin) {
        LoginActivity login = start(LoginActivity.class);
        typePin(login, "Login", pin);
        clickId(login, "imgCheckLogin");
        return nextStarted(login).getComponent().getClassName();
    }

    @Test
    public void eitherPinOpensThePaywallForAFreeUserAndTheVaultForAVip() {
        // A correct PIN from a user who is not VIP leads to the paywall; after setVip, both PINs
        // lead to the vault.
        assertEquals(VipActivity.class.getName(), screenAfter("1234"));
        assertEquals(VipActivity.class.getName(), screenAfter("9999"));
        PrefsHelper.setVip(app, true);
        assertEquals(MainActivity.class.getName(), screenAfter("1234"));
        assertEquals(MainActivity.class.getName(), screenAfter("9999"));
    }

    @Test
    public void wrongPinClearsTheEntryAndOffersRecovery() {
        LoginActivity login = start(LoginActivity.class);
        typePin(login, "Login", "4321");
        clickId(login, "imgCheckLogin");
        // A wrong PIN empties the entry, shows the invalid PIN message, reveals recovery and
        // starts no screen.
        assertEquals("", ((TextView) login.findViewById(R.id.tvPasswordLogin)).getText().toString());
        assertEquals(login.getString(R.string.pass_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btRecoveryLogin).getVisibility());
        assertEquals(null, nextStarted(login));
    }

    @Test
    public void recoveryMailsThePinOnlyToTheStoredAddress() {
        LoginActivity login = start(LoginActivity.class);
        clickId(login, "btRecoveryLogin");
        assertEquals(View.VISIBLE, login.findViewById(R.id.lnRecoveryLogin).getVisibility());
        EditText email = login.findViewById(R.id.edtEmailLogin);

        email.setText("other@example.com");
        clickId(login, "btProceedLogin");
        // An address other than the stored one starts nothing and gets a toast.
        assertEquals(null, nextStarted(login));
        assertEquals("Please enter the email address you use to retrieve your password", ShadowToast.getTextOfLatestToast());

        email.setText("me@example.com");
        clickId(login, "btProceedLogin");
        Intent mail = nextStarted(login);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:me@example.com", mail.getDataString());
        // The matching address opens a mailto intent to that address, and its text carries the
        // primary PIN 1234.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1234"));
    }
}
