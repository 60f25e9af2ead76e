/*
 * Drives the settings controls on MainActivity and checks that each one lands in PrefsHelper and
 * shows again on a new screen. The controls covered are the four switches, the share intent, the
 * vault reset, the email editor, the alternative PIN editor and the gem upgrade. Window flags are
 * read from the activity's layout parameters to tell whether capture is blocked or the screen is
 * kept on. Tests that need a screen to re-read its stored state keep an ActivityController and
 * pause and resume it.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.mivolia.photovault.activity.EditEmailActivity;
import com.mivolia.photovault.activity.LoginActivity;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.activity.SecondPasswordActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingsTest extends VaultTestBase {

    /**
     * Reads the on state of the switch with the given view id.
     */
    private static boolean checked(MainActivity main, int id) {
        return ((SwitchCompat) main.findViewById(id)).isChecked();
    }

    /**
     * True when FLAG_SECURE is set on the window, the flag that keeps its content out of
     * screenshots and non-secure displays.
     */
    private static boolean secured(android.app.Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void eachSwitchStoresItsValueAndShowsItAgain() {
        MainActivity main = start(MainActivity.class);
        // One click per switch is expected to turn all four on.
        for (String id : new String[]{"swHideFiles", "swKeepScreenOn", "swPreventSpying", "swBug"}) {
            clickId(main, id);
        }
        assertTrue(PrefsHelper.isHideFiles(app));
        assertTrue(PrefsHelper.isKeepScreenOn(app));
        assertTrue(PrefsHelper.isPreventSpying(app));
        assertTrue(PrefsHelper.isSendBugReport(app));
        // Turning on swPreventSpying is expected to set FLAG_SECURE on the running screen at once.
        assertTrue(secured(main));

        // A second MainActivity must show all four switches on from stored values and apply
        // FLAG_KEEP_SCREEN_ON.
        MainActivity again = start(MainActivity.class);
        assertTrue(checked(again, R.id.swHideFiles));
        assertTrue(checked(again, R.id.swKeepScreenOn));
        assertTrue(checked(again, R.id.swPreventSpying));
        assertTrue(checked(again, R.id.swBug));
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void recommendSharesTheApp() {
        MainActivity main = start(MainActivity.class);
        clickId(main, "lnRecommend");
        // The started intent is a chooser, and the share intent sits in its EXTRA_INTENT; that
        // intent's text is expected to end with the package name.
        Intent send = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    @Test
    public void resetAfterConfirmationEmptiesTheVault() throws Exception {
        // A ten-byte file inside a Trip folder gives the reset something to remove.
        writeFile(new File(vault(), "Trip"), "beach.jpg", 10);
        MainActivity main = start(MainActivity.class);
        clickId(main, "lnReset");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after confirming so that any work the confirmation posts to the main looper has
        // run before the check.
        idle();
        assertFalse(new File(vault(), "Trip").exists());
    }

    @Test
    public void emailClearedInTheEditorTurnsTheSwitchOff() throws Exception {
        PrefsHelper.setEmail(app, "me@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idles so the switch reflects the stored email before it is asserted on.
        idle();
        assertTrue(checked(main, R.id.swEmail));
        // Clicking the switch while it is on opens EditEmailActivity, prefilled with the stored
        // address.
        clickId(main, "swEmail");
        EditEmailActivity editor = (EditEmailActivity) follow(main);
        EditText email = editor.findViewById(R.id.edtEmail);
        assertEquals("me@example.com", email.getText().toString());

        // The text "bad address" is refused and the editor stays open, while an empty field is
        // accepted and clears the stored email.
        email.setText("bad address");
        clickId(editor, "btSaveEmail");
        assertFalse(editor.isFinishing());
        email.setText("");
        clickId(editor, "btSaveEmail");
        assertTrue(editor.isFinishing());
        assertEquals("", PrefsHelper.getEmail(app));

        // Pausing and resuming lets MainActivity show the cleared email as the switch turned off.
        controller.pause().resume();
        assertFalse(checked(main, R.id.swEmail));
    }

    @Test
    public void alternativePinSwitchOpensTheEditorAndOffClearsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        clickId(main, "swSecondPassword");
        SecondPasswordActivity second = (SecondPasswordActivity) follow(main);
        // Three digits do not save the alternative PIN. The fourth digit, 0, completes 2580 and
        // closes the editor.
        typePin(second, "SecondPassword", "258");
        clickId(second, "imgCheckSecondPassword");
        assertFalse(second.isFinishing());
        typePin(second, "SecondPassword", "0");
        clickId(second, "imgCheckSecondPassword");
        assertTrue(second.isFinishing());
        controller.pause().resume();
        assertTrue(checked(main, R.id.swSecondPassword));

        // The saved alternative PIN opens the vault's login.
        PrefsHelper.setPassword(app, "1111");
        LoginActivity login = start(LoginActivity.class);
        // Login is expected to finish on the alternative PIN 2580 while the main PIN is 1111.
        typePin(login, "Login", "2580");
        clickId(login, "imgCheckLogin");
        assertTrue(login.isFinishing());

        // Clicking the switch again, now that it is on, is expected to clear the stored
        // alternative PIN.
        clickId(main, "swSecondPassword");
        assertEquals("", PrefsHelper.getSecondPassword(app));
    }

    @Test
    public void preventSpyingAndTheGemUpgradeReachTheLoginScreen() {
        PrefsHelper.setPassword(app, "1111");
        // A PIN and 900 gems are stored before the screen starts, and the test then clicks
        // swPreventSpying and btBuyNowGift.
        PrefsHelper.setGems(app, 900);
        MainActivity main = start(MainActivity.class);
        clickId(main, "swPreventSpying");
        clickId(main, "btBuyNowGift");

        LoginActivity login = start(LoginActivity.class);
        // A login started afterwards is expected to carry FLAG_SECURE and, on the PIN 1111, start
        // MainActivity.
        assertTrue(secured(login));
        typePin(login, "Login", "1111");
        clickId(login, "imgCheckLogin");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
