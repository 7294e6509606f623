/*
 * Follows a payment from the customer's pay-now to the delivery man's list. It checks that
 * confirming the payment marks the customer's order paid and that rejecting it removes the payment
 * from the list. A last test covers the list's pull-to-refresh, the offline notice and leaving
 * with two back presses.
 */
package in.pelterix.gasapp;

import android.content.DialogInterface;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends AppTest {

    /** The customer hands the first order's payment to the delivery man, who then opens his list. */
    private DeliveryActivity handedOver() throws Exception {
        // Waiting for the paymentCnf call and then settling lets its reply land before the
        // signed-in user is switched.
        HistoryTest.payNow(openHome(), 1);
        waitFor(() -> backend.calls.contains("/Transactions/paymentCnf"));
        settle();
        // Replaces the stored user, so the next activity built reads the delivery man: id 101,
        // type 2.
        signedInAs(101, 101, 2);
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        // His list loads by request, so the one handed-over payment appears only after the reply.
        waitFor(() -> rows(delivery, R.id.transactList).size() == 1);
        return delivery;
    }

    @Test
    public void confirmedPaymentIsAddedToTheOrder() throws Exception {
        DeliveryActivity delivery = handedOver();
        View row = rows(delivery, R.id.transactList).get(0);
        // The row shows the paying customer's company, the delivery date and the 1800 received,
        // still unconfirmed.
        assertEquals("Rao Foods", text(row, R.id.txtCli_name));
        assertEquals("2026-12-01 10:00:00", text(row, R.id.txtDel_date));
        assertEquals("₹ 1800", text(row, R.id.txtpay_received));
        assertEquals("Pending", text(row, R.id.txtPayStatus));

        // Confirm asks first; nothing is sent until the positive button is pressed.
        row.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Confirm the payment received from customer", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Payment confirmed for Transaction: 1".equals(ShadowToast.getTextOfLatestToast()));
        // Once paid, a row is bound without a confirm button, so findViewById returns null.
        waitFor(() -> rows(delivery, R.id.transactList).get(0).findViewById(R.id.btnConfirm) == null);
        assertEquals("Paid", text(rows(delivery, R.id.transactList).get(0), R.id.txtPayStatus));

        // openHome signs the customer in again, replacing the delivery man as the stored user.
        HomeActivity home = openHome();
        openTab(home, R.id.navigation_dashboard);
        waitFor(() -> !rows(home, R.id.historyList).isEmpty());
        View order = rows(home, R.id.historyList).get(0);
        // The 1800 moves into received and the balance drops to 0, so the pay-now button reads
        // PAID.
        assertEquals("₹ 1800", text(order, R.id.txtReceived));
        assertEquals("₹ 0", text(order, R.id.txtBalance));
        assertEquals("PAID", text(order, R.id.txtPayNow));
    }

    @Test
    public void rejectedPaymentIsRemoved() throws Exception {
        DeliveryActivity delivery = handedOver();
        // Reject also asks before anything is sent.
        rows(delivery, R.id.transactList).get(0).findViewById(R.id.btnReject).performClick();
        assertEquals("Are you sure?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Transaction cancelled for: 1".equals(ShadowToast.getTextOfLatestToast()));
        // After the reply the rejected payment is gone, leaving the list empty.
        waitFor(() -> rows(delivery, R.id.transactList).isEmpty());
    }

    @Test
    public void pullReloadsOfflineShowsTheNoticeAndBackTwiceLeaves() throws Exception {
        signedInAs(101, 101, 2);
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        // The first load is the list request made when the screen starts.
        waitFor(() -> backend.calls.contains("/Transactions/del_paymentCnf"));
        pull(delivery.getWindow().getDecorView());
        // Two seconds on the looper's clock let the refresh's delayed work run, which sends a
        // second request.
        passTime(2000);
        waitFor(() -> Collections.frequency(backend.calls, "/Transactions/del_paymentCnf") == 2);

        // With no active network, a pull must show the notice and send nothing, so the request
        // count stays at 2.
        setOnline(false);
        pull(delivery.getWindow().getDecorView());
        settle();
        assertTrue(showsNoInternet(delivery));
        assertEquals(2, Collections.frequency(backend.calls, "/Transactions/del_paymentCnf"));

        // The first back press leaves the screen open; only the second one finishes it.
        delivery.onBackPressed();
        assertFalse(delivery.isFinishing());
        delivery.onBackPressed();
        assertTrue(delivery.isFinishing());
    }
}
