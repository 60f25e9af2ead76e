/*
 * Checks the permission screen in both states. With nothing granted, a badge shows a count and the
 * start button opens nothing. Once permissions and overlay drawing are granted and the screen is
 * resumed, both badges hide and start leads to PIN creation, or to login when a PIN is stored.
 * Screens are built through the VaultTestBase helpers, and each started intent is read back from
 * the screen's shadow.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;

import com.mivolia.photovault.activity.LoginActivity;
import com.mivolia.photovault.activity.PermissActivity;
import com.mivolia.photovault.activity.RequirePasswordActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

public class PermissionGateTest extends VaultTestBase {

    @Test
    public void deniedPermissionsShowTheBadgeAndBlockStart() {
        PermissActivity gate = start(PermissActivity.class);
        Button badge = gate.findViewById(R.id.btNumberPermissionNormal);
        // With no permission granted, the normal badge is expected to be visible and read 3.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Start is clicked anyway, and the test then expects that no screen was started.
        clickId(gate, "btStartRequirePermission");
        assertNull(nextStarted(gate));
    }

    @Test
    public void grantedOnResumeStartGoesToPinCreationThenToLogin() {
        ActivityController<PermissActivity> controller = Robolectric.buildActivity(PermissActivity.class).setup();
        PermissActivity gate = controller.get();
        // The grants come after setup, so the screen can only see them through the pause and
        // resume below, not on its first start.
        grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(View.GONE, gate.findViewById(R.id.btNumberPermissionNormal).getVisibility());
        assertEquals(View.GONE, gate.findViewById(R.id.btNumberPermissionSwipe).getVisibility());
        clickId(gate, "btStartRequirePermission");
        assertEquals(RequirePasswordActivity.class.getName(), nextStarted(gate).getComponent().getClassName());

        // A new gate is started after a PIN is stored, and its start is expected to lead to login
        // instead of PIN creation.
        PrefsHelper.setPassword(app, "1234");
        PermissActivity again = start(PermissActivity.class);
        clickId(again, "btStartRequirePermission");
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
