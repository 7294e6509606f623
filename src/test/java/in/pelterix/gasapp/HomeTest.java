package in.pelterix.gasapp;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import in.pelterix.gasapp.fragments.History;
import in.pelterix.gasapp.fragments.NewInstall;
import in.pelterix.gasapp.fragments.Refill;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.replace_layout);
    }

    @Test
    public void homeLoadsTheClientAndSwitchesTabs() throws Exception {
        HomeActivity home = openHome();
        assertEquals("12 Market Road", SharedPrefManager.getInstance(home).getProfile().getString("address"));
        waitFor(() -> Helper_Variables.allStations != null && Helper_Variables.deliveryMenData != null);
        assertEquals(3, Helper_Variables.allStations.length());
        assertEquals("Ravi Kumar", Helper_Variables.deliveryMenData.getJSONObject(0).getString("name"));
        assertTrue(shown(home) instanceof Refill);
        openTab(home, R.id.navigation_dashboard);
        assertTrue(shown(home) instanceof History);
        openTab(home, R.id.navigation_notifications);
        assertTrue(shown(home) instanceof NewInstall);
        openTab(home, R.id.navigation_home);
        assertTrue(shown(home) instanceof Refill);
    }

    private static void select(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void slowRepliesReachTheTabsShownSinceWithoutACrash() throws Exception {
        signedInAs(1, 0, 1);
        HomeActivity[] home = new HomeActivity[1];
        holdingReplies(() -> {
            home[0] = Robolectric.buildActivity(HomeActivity.class).setup().get();
            passTime(1000);
            select(home[0], R.id.navigation_dashboard);
        });
        waitFor(() -> "Rao Foods".contentEquals(home[0].getSupportActionBar().getTitle()));
        holdingReplies(() -> {
            select(home[0], R.id.navigation_notifications);
            select(home[0], R.id.navigation_dashboard);
        });
        waitFor(AppTest::loaded);
        settle();
        assertTrue(shown(home[0]) instanceof History);
        assertFalse(home[0].isFinishing());
    }

    @Test
    public void pullReloadsEachTabAndOfflineShowsTheNotice() throws Exception {
        HomeActivity home = openHome();
        for (int item : new int[]{R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_home}) {
            openTab(home, item);
            Fragment before = shown(home);
            pull(before.getView());
            passTime(2000);
            assertNotSame(before, shown(home));
            assertEquals(before.getClass(), shown(home).getClass());

            setOnline(false);
            pull(shown(home).getView());
            settle();
            assertTrue(before.getClass().getSimpleName(), showsNoInternet(home));
            setOnline(true);
            home.internetConnection.dismissNoInternet();
            passTime(1000);
        }
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomeActivity home = openHome();
        home.onBackPressed();
        assertEquals("Press BACK again to close the app.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
