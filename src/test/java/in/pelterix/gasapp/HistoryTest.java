package in.pelterix.gasapp;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

    /** PAY NOW on the customer's first order, handed to the delivery man the spinner shows at pick. */
    static Dialog payNow(HomeActivity home, int pick) throws Exception {
        openTab(home, R.id.navigation_dashboard);
        waitFor(() -> !rows(home, R.id.historyList).isEmpty());
        rows(home, R.id.historyList).get(0).findViewById(R.id.txtPayNow).performClick();
        Dialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.spDeliveryGuy)).setSelection(pick, false);
        dialog.findViewById(R.id.btnConfirm).performClick();
        return dialog;
    }

    @Test
    public void ordersShowTheirBalanceOrPaid() throws Exception {
        HomeActivity home = openHome();
        openTab(home, R.id.navigation_dashboard);
        waitFor(() -> rows(home, R.id.historyList).size() == 2);
        List<View> rows = rows(home, R.id.historyList);
        View refill = rows.get(0);
        assertEquals("refill", text(refill, R.id.txtService));
        assertEquals("14.2 kg x 2", text(refill, R.id.txtCylinder));
        assertEquals("₹ 1800", text(refill, R.id.txtCost));
        assertEquals("₹ 0", text(refill, R.id.txtReceived));
        assertEquals("₹ 1800", text(refill, R.id.txtBalance));
        assertEquals("PAY NOW", text(refill, R.id.txtPayNow));
        View install = rows.get(1);
        assertEquals("install", text(install, R.id.txtService));
        assertEquals("₹ 0", text(install, R.id.txtBalance));
        assertEquals("PAID", text(install, R.id.txtPayNow));
        assertFalse(install.findViewById(R.id.txtPayNow).hasOnClickListeners());
    }

    @Test
    public void payNowNeedsADeliveryManThenHandsThePaymentOn() throws Exception {
        HomeActivity home = openHome();
        Dialog dialog = payNow(home, 0);
        Spinner men = dialog.findViewById(R.id.spDeliveryGuy);
        assertEquals("Amount to be paid: 1800 (INR)", ((TextView) dialog.findViewById(R.id.txtTotalCost)).getText().toString());
        assertEquals("select a option", men.getItemAtPosition(0).toString());
        assertEquals("Ravi Kumar (9812345678)", men.getItemAtPosition(1).toString());
        assertEquals("This field is required", ((TextView) men.getSelectedView()).getError());
        assertTrue(dialog.isShowing());

        int loads = Collections.frequency(backend.calls, "/Transactions/get_transaction");
        men.setSelection(1, false);
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> Collections.frequency(backend.calls, "/Transactions/get_transaction") == loads + 1);
        assertTrue(backend.calls.contains("/Transactions/paymentCnf"));
    }
}
