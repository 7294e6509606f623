package in.pelterix.gasapp;

import android.app.Activity;
import android.content.DialogInterface;

import in.pelterix.gasapp.utilities.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends AppTest {

    @Test
    public void signOutAsksThenClearsTheUser() throws Exception {
        MainActivity start = SignInTest.signIn("asha", "asha1234");
        waitFor(start::isFinishing);
        HomeActivity home = follow(start, HomeActivity.class);
        settle();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertEquals("Do you want to logout?", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SharedPrefManager.getInstance(home).isLoggedIn());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertFalse(SharedPrefManager.getInstance(home).isLoggedIn());
        Activity main = follow(home, MainActivity.class);
        assertFalse(main.isFinishing());
    }
}
