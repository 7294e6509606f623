package in.pelterix.gasapp;

import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void profileIsShownThenEditedAndSaved() throws Exception {
        HomeActivity home = openHome();
        waitFor(() -> Helper_Variables.allStations != null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        UserProfile profile = follow(home, UserProfile.class);
        View screen = profile.getWindow().getDecorView();
        assertEquals("Asha Rao's Profile ", profile.getSupportActionBar().getTitle());
        assertEquals("Asha Rao", text(screen, R.id.et_refill_name_1));
        assertEquals("Rao Foods", text(screen, R.id.et_refill_company_1));
        assertEquals("North Depot", ((Spinner) profile.findViewById(R.id.sp_station_name_1)).getSelectedItem());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_2).getVisibility());
        View scroll = ((ViewGroup) profile.findViewById(R.id.parentLayout)).getChildAt(0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(profile.isFinishing());

        profile.findViewById(R.id.btn_profile).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_2).getVisibility());
        assertEquals("Save", text(screen, R.id.btn_profile));
        ((EditText) profile.findViewById(R.id.et_refill_name_2)).setText("");
        profile.findViewById(R.id.btn_profile).performClick();
        assertEquals("This field is required", ((TextInputLayout) profile.findViewById(R.id.inputName)).getError());
        ((EditText) profile.findViewById(R.id.et_refill_name_2)).setText("Asha Rao");
        ((EditText) profile.findViewById(R.id.et_refill_number1_2)).setText("98765");
        profile.findViewById(R.id.btn_profile).performClick();
        assertEquals("invalid mobile number", ((TextInputLayout) profile.findViewById(R.id.inputMobile)).getError());
        settle();
        assertFalse(backend.calls.contains("/Client/edit_client"));

        ((EditText) profile.findViewById(R.id.et_refill_number1_2)).setText("9876543211");
        ((EditText) profile.findViewById(R.id.et_refill_company_2)).setText("Rao Foods and Sons");
        ((Spinner) profile.findViewById(R.id.sp_station_name_2)).setSelection(3);
        profile.findViewById(R.id.btn_profile).performClick();
        waitFor(profile::isFinishing);
        HomeActivity after = follow(profile, HomeActivity.class);
        waitFor(() -> "Rao Foods and Sons".contentEquals(after.getSupportActionBar().getTitle()));
        assertEquals("Harbour Depot", SharedPrefManager.getInstance(after).getProfile().getString("station_name"));
    }
}
