/*
 * checkConnection is static and reads the active network from ConnectivityManager. An instance
 * belongs to one activity and keeps a single indefinite Snackbar, built on the first
 * showNoInternet and reused after that.
 */
package in.pelterix.gasapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;

/**
 * Tells whether the device is online, and shows or hides the screen's no-internet notice.
 */
public class InternetConnection {
    private final Activity activity;
    private Snackbar noInternet;

    public InternetConnection(Activity activity) {
        this.activity = activity;
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A missing network counts as offline, and so does one that is present but not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showNoInternet() {
        // Built once and then reshown, so repeated calls do not stack notices.
        if (noInternet == null) {
            noInternet = Snackbar.make(activity.findViewById(android.R.id.content),
                    "No internet connection", Snackbar.LENGTH_INDEFINITE);
        }
        noInternet.show();
    }

    public void dismissNoInternet() {
        // Before the first show there is nothing to dismiss.
        if (noInternet != null) {
            noInternet.dismiss();
        }
    }
}
