package in.pelterix.gasapp;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import in.pelterix.gasapp.models.UserData;
import in.pelterix.gasapp.utilities.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    static MainActivity signIn(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etusername)).setText(username);
        ((EditText) activity.findViewById(R.id.etpassword)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static UserData storedUser() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getUserData();
    }

    @Test
    public void customerSignsInToHome() throws Exception {
        MainActivity activity = signIn("asha", "asha1234");
        waitFor(activity::isFinishing);
        follow(activity, HomeActivity.class);
        assertEquals(1, storedUser().getId());
        assertEquals(1, storedUser().getUserType());
    }

    @Test
    public void deliveryManSignsInToDelivery() throws Exception {
        MainActivity activity = signIn("ravi", "ravi1234");
        waitFor(activity::isFinishing);
        follow(activity, DeliveryActivity.class);
        assertEquals(101, storedUser().getDelMen_id());
        assertEquals(2, storedUser().getUserType());
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsSent() throws Exception {
        MainActivity activity = signIn("", "");
        settle();
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.etusername1)).getError());
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.etpassword1)).getError());
        ((EditText) activity.findViewById(R.id.etusername)).setText("asha");
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        assertNull(((TextInputLayout) activity.findViewById(R.id.etusername1)).getError());
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.etpassword1)).getError());
        assertFalse(backend.calls.contains("/Admin/check_user_client"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity activity = signIn("asha", "wrong");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Wrong username or password", dialogMessage());
        assertFalse(activity.isFinishing());
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
    }

    @Test
    public void offlineShowsTheNoticeUntilBackOnline() throws Exception {
        setOnline(false);
        MainActivity activity = signIn("asha", "asha1234");
        settle();
        assertTrue(showsNoInternet(activity));
        assertFalse(backend.calls.contains("/Admin/check_user_client"));
        setOnline(true);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        passTime(1000);
        assertFalse(showsNoInternet(activity));
    }
}
