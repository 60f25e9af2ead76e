/*
 * Drives MainActivity under Robolectric: the gem counter raised on each start, the bottom tabs,
 * the drawer items, the exit panel, the hide photos entry, the gem-priced VIP gift, the rewarded
 * video and the pages' broadcast receivers. One test starts RateAppActivity directly. Results are
 * read back from PrefsHelper, from views, from toasts and from the next intent an activity
 * started.
 */
package com.mivolia.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mivolia.photovault.activity.AlbumMediaActivity;
import com.mivolia.photovault.activity.GameActivity;
import com.mivolia.photovault.activity.MainActivity;
import com.mivolia.photovault.activity.PrivacyActivity;
import com.mivolia.photovault.activity.RateAppActivity;
import com.mivolia.photovault.activity.VipActivity;
import com.mivolia.photovault.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends VaultTestBase {

    @Test
    public void eachStartAddsOneGem() {
        MainActivity main = start(MainActivity.class);
        // The first start takes the stored count from 0 to 1, and the drawer header shows that
        // count.
        assertEquals(1, PrefsHelper.getGems(app));
        TextView gems = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvGems);
        assertEquals("1", gems.getText().toString());
        start(MainActivity.class);
        // The count lives in preferences, so a second activity instance adds to it, giving 2.
        assertEquals(2, PrefsHelper.getGems(app));
    }

    @Test
    public void bottomTabsSwitchThePagerAndTheHighlight() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        int active = ContextCompat.getColor(main, R.color.color_tab_active);
        int inactive = ContextCompat.getColor(main, R.color.color_tab_inactive);
        String[] tabs = {"Home", "Discovery", "Feature", "Setting"};
        // Going from the last tab down means the first click already moves the pager away from its
        // default page 0, so a click that did nothing would fail.
        for (int i = tabs.length - 1; i >= 0; i--) {
            clickId(main, "ln" + tabs[i] + "Main");
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < tabs.length; j++) {
                // Labels are found by the name pattern tv<Tab>Main, and only the clicked tab's
                // label may carry the active colour.
                TextView label = main.findViewById(main.getResources().getIdentifier("tv" + tabs[j] + "Main", "id", main.getPackageName()));
                assertEquals(i == j ? active : inactive, label.getCurrentTextColor());
            }
        }
    }

    /**
     * Fires the drawer menu item as if it were tapped and returns the intent it started, or null
     * if it started none.
     */
    private Intent drawerItem(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return nextStarted(main);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity main = start(MainActivity.class);
        assertEquals(RateAppActivity.class.getName(), drawerItem(main, R.id.nav_rate_us).getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), drawerItem(main, R.id.nav_policy).getComponent().getClassName());
        assertEquals(GameActivity.class.getName(), drawerItem(main, R.id.nav_moreapps).getComponent().getClassName());
        Intent vip = drawerItem(main, R.id.nav_vip);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP screen is opened with the boolean extra "id" set to true.
        assertTrue(vip.getBooleanExtra("id", false));
        Intent feedback = drawerItem(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(feedback.getDataString().startsWith("mailto:"));
        Intent share = drawerItem(main, R.id.nav_share);
        // Share is started as a wrapper whose EXTRA_INTENT holds the ACTION_SEND intent, which is
        // the shape of a chooser intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void backShowsTheExitPanelWhoseYesClosesTheApp() {
        // A rate state above 3 never offers the rate screen instead.
        PrefsHelper.setRateState(app, 4);
        MainActivity main = start(MainActivity.class);
        main.onBackPressed();
        // Back is followed by 300 ms of looper time before the panel is checked.
        idleFor(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnDialogExitApp).getVisibility());
        clickId(main, "tvYesExitApp");
        assertTrue(main.isFinishing());
    }

    @Test
    public void hidePhotosOpensTheAlbumsForTheVault() {
        MainActivity main = start(MainActivity.class);
        clickId(main, "fabMain");
        // The floating button first reveals the function panel. Hide Photo then starts the album
        // list for images, not videos, aimed at the vault root.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnChooseFunctionmain).getVisibility());
        clickId(main, "lnHidePhoto");
        Intent albums = nextStarted(main);
        assertEquals(AlbumMediaActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals(vault().getAbsolutePath(), albums.getStringExtra("path"));
        assertEquals(false, albums.getBooleanExtra("video", true));
    }

    @Test
    public void rateLaterFromTheExitPathCountsOneAskAndClosesTheApp() {
        PrefsHelper.setRateState(app, 2);
        RateAppActivity rate = start(RateAppActivity.class, new Intent().putExtra("isExit", true));
        clickId(rate, "btLater");
        // Putting off the rate screen on the exit path counts one more ask, from 2 to 3, and
        // closes the screen.
        assertEquals(3, PrefsHelper.getRateState(app));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void giftUpgradeNeeds888GemsThenMakesTheUserVip() {
        MainActivity main = start(MainActivity.class);
        clickId(main, "btBuyNowGift");
        // The single gem from starting is well under 888, so the upgrade is refused and VIP stays
        // off.
        assertEquals("You don't have enough gems to purchase this upgrade!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, PrefsHelper.isVipUser(app));

        PrefsHelper.setGems(app, 1000);
        clickId(main, "btBuyNowGift");
        // With 1000 gems the upgrade costs 888, which leaves 112. It also sets VIP and restarts
        // the app at SplActivity with the task cleared.
        assertEquals(112, PrefsHelper.getGems(app));
        assertTrue(PrefsHelper.isVipUser(app));
        Intent restart = nextStarted(main);
        assertEquals("com.mivolia.photovault.activity.SplActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void watchNowReachesTheRewardedVideoWhichNeverLoadsHere() {
        MainActivity main = start(MainActivity.class);
        clickId(main, "btWatchNowGift");
        idle();
        // No rewarded video loads here, so the load failure message is expected after idle.
        assertEquals(main.getString(R.string.load_video_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainKeepsOneReceiverAnAction() {
        MainActivity main = start(MainActivity.class);
        FragmentManager pages = main.getSupportFragmentManager();
        for (Fragment page : pages.getFragments()) {
            // Detaching and reattaching each page destroys and rebuilds its view, so any
            // registration tied to view creation runs again.
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        for (String action : new String[]{"update_data", "long_click", "gems"}) {
            // Exactly one receiver must remain for each action, so rebuilt views must not leave
            // extra registrations behind.
            assertEquals(action, 1, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
        }
    }
}
