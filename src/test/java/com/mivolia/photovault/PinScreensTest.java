/*
 * Walks the PIN screens through their keypads. Creating a PIN takes a four-digit entry and a
 * matching repeat. The first run goes from the splash through PIN and email setup to the VIP
 * screen, and a changed PIN is the one login then accepts. Digits are typed with typePin, which
 * clicks keys by resource name, and results are read back from PrefsHelper and from the intent
 * each screen starts.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mivolia.photovault.activity.ChangePasswordActivity;
import com.mivolia.photovault.activity.LoginActivity;
import com.mivolia.photovault.activity.RequireEmailActivity;
import com.mivolia.photovault.activity.RequirePasswordActivity;
import com.mivolia.photovault.activity.SplActivity;
import com.mivolia.photovault.activity.VipActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PinScreensTest extends VaultTestBase {

    @Test
    public void createPinNeedsFourDigitsAndAMatchingSecondEntry() {
        RequirePasswordActivity screen = start(RequirePasswordActivity.class);
        typePin(screen, "RequirePassword", "123");
        // Three digits leave the check button disabled, so a PIN shorter than four digits cannot
        // be submitted.
        assertFalse(screen.findViewById(R.id.imgCheckRequirePassword).isEnabled());
        // The fourth digit completes 1234, and the click after it takes that as the first entry.
        typePin(screen, "RequirePassword", "4");
        clickId(screen, "imgCheckRequirePassword");

        // A repeat of 1235 differs from 1234, so a toast is expected and the stored password stays
        // empty.
        typePin(screen, "RequirePassword", "1235");
        clickId(screen, "imgCheckRequirePassword");
        assertEquals(screen.getString(R.string.pass_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHelper.getPassword(app));

        // The first entry is kept: typing it again completes the setup.
        typePin(screen, "RequirePassword", "1234");
        clickId(screen, "imgCheckRequirePassword");
        assertEquals("1234", PrefsHelper.getPassword(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstRunGoesFromSplashThroughPinAndEmailToThePaywall() throws Exception {
        grantPermissions();
        SplActivity splash = start(SplActivity.class);
        // Advances main looper time by three seconds so the screen the splash starts after its
        // wait exists to be followed.
        idleFor(3000);
        RequirePasswordActivity pin = (RequirePasswordActivity) follow(splash);
        typePin(pin, "RequirePassword", "2468");
        clickId(pin, "imgCheckRequirePassword");
        typePin(pin, "RequirePassword", "2468");
        clickId(pin, "imgCheckRequirePassword");

        // The matching second entry 2468 leads to the email screen.
        RequireEmailActivity email = (RequireEmailActivity) follow(pin);
        EditText input = email.findViewById(R.id.edtEmail);
        // An address without an @ is refused with a toast, and the screen stays open.
        input.setText("not-an-address");
        clickId(email, "btSaveEmail");
        assertEquals(email.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        input.setText("me@example.com");
        clickId(email, "btSaveEmail");
        assertEquals("me@example.com", PrefsHelper.getEmail(app));
        assertEquals(VipActivity.class.getName(), nextStarted(email).getComponent().getClassName());
    }

    @Test
    public void changedPinIsTheOneLoginAccepts() {
        PrefsHelper.setPassword(app, "1111");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        typePin(change, "RequirePassword", "9876");
        clickId(change, "imgCheckRequirePassword");
        typePin(change, "RequirePassword", "9875");
        clickId(change, "imgCheckRequirePassword");
        // After a mismatched repeat, 9875 against 9876, the old PIN 1111 is still stored.
        assertEquals("1111", PrefsHelper.getPassword(app));

        // Repeating 9876 matches the kept first entry, so the change screen finishes without
        // starting another screen.
        typePin(change, "RequirePassword", "9876");
        clickId(change, "imgCheckRequirePassword");
        assertTrue(change.isFinishing());
        assertEquals(null, nextStarted(change));

        // A fresh login accepts 9876 and leads to the VIP screen.
        LoginActivity login = start(LoginActivity.class);
        typePin(login, "Login", "9876");
        clickId(login, "imgCheckLogin");
        assertEquals(VipActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
