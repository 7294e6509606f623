/*
 * Books a refill and a new install from the customer's home. Each test checks the charge shown
 * before booking against the row the booking adds to the history.
 */
package in.pelterix.gasapp;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

    /**
     * Taps the booking button, confirms the dialog it opens, and waits for the toast that names
     * the booking.
     */
    private static void book(HomeActivity home, int button, String booked) throws Exception {
        home.findViewById(button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> booked.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refillIsChargedByTypeAndNumberThenBooked() throws Exception {
        HomeActivity home = openHome();
        Spinner types = home.findViewById(R.id.type);
        // The cylinder types load from the backend, so both must arrive before any selection is
        // made.
        waitFor(() -> types.getCount() == 2);
        ((Spinner) home.findViewById(R.id.number)).setSelection(2, false);
        // Lets the selection listeners run and recompute the charge.
        passTime(100);
        // Number index 2 means three cylinders, as the history's "x 3" shows, so 2700 is three of
        // the default type at 900 each.
        assertEquals("Final Charge is ₹ 2700", text(home.getWindow().getDecorView(), R.id.et_final_cost));
        types.setSelection(1, false);
        passTime(100);
        // The second type costs 1600, so three of them come to 3 × 1600 = 4800.
        assertEquals("1600", text(home.getWindow().getDecorView(), R.id.tv_cylinder_cost));
        assertEquals("Final Charge is ₹ 4800", text(home.getWindow().getDecorView(), R.id.et_final_cost));

        book(home, R.id.btn_refill, "Your refill is booked");
        openTab(home, R.id.navigation_dashboard);
        List<View> rows = rows(home, R.id.historyList);
        // The two orders already in the history come first, so the new booking is row index 2.
        assertEquals(3, rows.size());
        assertEquals("refill", text(rows.get(2), R.id.txtService));
        assertEquals("19 kg x 3", text(rows.get(2), R.id.txtCylinder));
        assertEquals("₹ 4800", text(rows.get(2), R.id.txtCost));
    }

    @Test
    public void newInstallAddsTheFeeToEachCylinder() throws Exception {
        HomeActivity home = openHome();
        openTab(home, R.id.navigation_notifications);
        // The install fee arrives from the backend after the tab opens.
        waitFor(() -> "1500".equals(text(home.getWindow().getDecorView(), R.id.tv_install_fees)));
        ((Spinner) home.findViewById(R.id.number)).setSelection(1, false);
        passTime(100);
        // Index 1 means two cylinders, and 4800 = 2 × (900 + 1500): the fee is added to each
        // cylinder, not charged once.
        assertEquals("Final Charge is ₹ 4800", text(home.getWindow().getDecorView(), R.id.final_cost));

        book(home, R.id.btn_newInstall, "Your new install is booked");
        openTab(home, R.id.navigation_dashboard);
        List<View> rows = rows(home, R.id.historyList);
        assertEquals("install", text(rows.get(2), R.id.txtService));
        assertEquals("14.2 kg x 2", text(rows.get(2), R.id.txtCylinder));
        // Nothing has been paid yet, so the whole 4800 is due.
        assertEquals("₹ 4800", text(rows.get(2), R.id.txtBalance));
    }
}
