/*
 * Tests the VipActivity paywall. With no store, a start click launches nothing and the user stays
 * non-VIP. The close button works only after a delay and opens MainActivity, unless the screen was
 * opened with the id extra. A reported subscription purchase stores VIP, removes ads and adds
 * gems.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.activity.VipActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends VaultTestBase {

    @Test
    public void withoutAStoreNoPurchaseStarts() {
        VipActivity vip = start(VipActivity.class);
        clickId(vip, "bt_start_free_trial");
        idle();
        // Either billing never got ready and the toast says so, or the purchase found no store.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast == null || toast.equals("Unable to initiate purchase"));
        assertNull(nextStarted(vip));
        // The stored VIP flag is expected to stay false.
        assertEquals(false, PrefsHelper.isVipUser(app));
    }

    @Test
    public void closeWorksAfterTheDelayAndOpensTheVault() {
        VipActivity vip = start(VipActivity.class);
        // The close button starts invisible and a click on it then starts nothing. After 1.5 s of
        // looper time, the same click leads to MainActivity.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.bt_close_free_trial).getVisibility());
        clickId(vip, "bt_close_free_trial");
        assertNull(nextStarted(vip));
        idleFor(1500);
        clickId(vip, "bt_close_free_trial");
        assertEquals(MainActivity.class.getName(), nextStarted(vip).getComponent().getClassName());
    }

    @Test
    public void closeFromTheDrawerJustCloses() {
        // With the boolean extra id set to true, close only finishes the screen.
        VipActivity vip = start(VipActivity.class, new Intent().putExtra("id", true));
        idleFor(1500);
        clickId(vip, "bt_close_free_trial");
        assertNull(nextStarted(vip));
        assertTrue(vip.isFinishing());
    }

    @Test
    public void reportedPurchaseMakesTheUserVipWithoutAdsAndAddsGems() {
        PrefsHelper.setGems(app, 5);
        VipActivity vip = start(VipActivity.class);
        // Calls the purchase callback directly with the subscription product id and null as its
        // second argument, as if billing had reported the purchase.
        vip.onProductPurchased(vip.getString(R.string.ID_SUBSCRIPTION), null);
        assertTrue(PrefsHelper.isVipUser(app));
        assertTrue(PrefsHelper.isAdsRemoved(app));
        // The 5 stored gems become 1004, so the purchase adds 999.
        assertEquals(1004, PrefsHelper.getGems(app));
        assertEquals(MainActivity.class.getName(), nextStarted(vip).getComponent().getClassName());
    }
}
