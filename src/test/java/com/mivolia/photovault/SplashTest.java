/*
 * Checks where the splash screen leads: to PIN creation with permissions and no PIN, to login with
 * permissions and a PIN, and to the permission screen without permissions.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;

import com.mivolia.photovault.activity.LoginActivity;
import com.mivolia.photovault.activity.PermissActivity;
import com.mivolia.photovault.activity.RequirePasswordActivity;
import com.mivolia.photovault.activity.SplActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;

public class SplashTest extends VaultTestBase {

    private String screenAfterSplash() {
        SplActivity splash = start(SplActivity.class);
        // Three seconds of looper time pass before the started screen is read. If the splash
        // started nothing by then, nextStarted is null and getComponent throws.
        idleFor(3000);
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void withPermissionsAndNoPinGoesToPinCreation() {
        grantPermissions();
        assertEquals(RequirePasswordActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withPermissionsAndPinGoesToLogin() {
        grantPermissions();
        PrefsHelper.setPassword(app, "1234");
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withoutPermissionsGoesToPermissionGate() {
        assertEquals(PermissActivity.class.getName(), screenAfterSplash());
    }
}
