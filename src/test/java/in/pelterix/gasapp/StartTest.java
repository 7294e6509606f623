package in.pelterix.gasapp;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import in.pelterix.gasapp.fragments.LoginFragment;
import in.pelterix.gasapp.fragments.RegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsSignInThenRegistration() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.mViewPager;
        assertEquals(0, pager.getCurrentItem());
        Fragment page0 = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page0 instanceof LoginFragment);
        assertTrue(page0.getView().findViewById(R.id.etusername1) instanceof TextInputLayout);
        pager.setCurrentItem(1);
        Fragment page1 = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(page1 instanceof RegisterFragment);
        Spinner stations = page1.getView().findViewById(R.id.sp_station_name);
        waitFor(() -> stations.getCount() == 4);
        assertEquals("Select Area", stations.getItemAtPosition(0));
        assertEquals("North Depot", stations.getItemAtPosition(1));
    }

    @Test
    public void signedInUsersGoStraightOn() throws Exception {
        signedInAs(1, 0, 1);
        follow(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeActivity.class);
        signedInAs(101, 101, 2);
        follow(Robolectric.buildActivity(MainActivity.class).setup().get(), DeliveryActivity.class);
    }
}
