package in.pelterix.gasapp;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
    private MainActivity activity;

    private void fill(String username, String mobile, String password, String confirm) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mViewPager.setCurrentItem(1);
        Spinner stations = activity.findViewById(R.id.sp_station_name);
        waitFor(() -> stations.getCount() > 1);
        stations.setSelection(2);
        type(R.id.et_reg_name, "Meena Iyer");
        type(R.id.et_reg_company, "Iyer Bakery");
        type(R.id.et_reg_address, "4 Lake View");
        type(R.id.et_reg_number1, mobile);
        type(R.id.et_reg_username, username);
        type(R.id.et_reg_password, password);
        type(R.id.et_reg_cpassword, confirm);
        activity.findViewById(R.id.btn_register).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    @Test
    public void newAccountIsCreatedAndCanSignIn() throws Exception {
        fill("meena", "9000000001", "secret12", "secret12");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Registered, please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_reg_username)).getText().toString());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.sp_station_name)).getSelectedItemPosition());

        MainActivity signIn = SignInTest.signIn("meena", "secret12");
        waitFor(signIn::isFinishing);
        follow(signIn, HomeActivity.class);
    }

    @Test
    public void formChecksStopTheRequest() throws Exception {
        fill("meena", "90000", "secret12", "secret12");
        settle();
        assertEquals("invalid mobile number", error(R.id.inputMobile));
        type(R.id.et_reg_number1, "9000000001");
        type(R.id.et_reg_cpassword, "other");
        activity.findViewById(R.id.btn_register).performClick();
        settle();
        assertNull(error(R.id.inputMobile));
        assertEquals("passwords do no match", error(R.id.inputPass));
        assertEquals("passwords do no match", error(R.id.inputCPass));
        assertFalse(backend.calls.contains("/Client/add_client"));
    }

    @Test
    public void takenUsernameShowsTheServersMessage() throws Exception {
        fill("asha", "9000000001", "secret12", "secret12");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && dialogMessage().contains("taken"));
        assertEquals("The username asha is already taken", dialogMessage());
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }
}
