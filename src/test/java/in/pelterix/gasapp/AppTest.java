package in.pelterix.gasapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import com.android.volley.RequestQueue;
import in.pelterix.gasapp.models.UserData;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, with the app's statics reset as a new process
 * would have them.
 */
public abstract class AppTest {
    protected BackendStandIn backend;
    private NetworkInfo online;

    @Before
    public void startBackend() throws Exception {
        for (Class<?> type : new Class<?>[]{SharedPrefManager.class, VolleySingleton.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof VolleySingleton) {
                Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(instance.get(null))).stop();
            }
            instance.set(null, null);
        }
        Helper_Variables.allStations = null;
        Helper_Variables.deliveryMenData = null;
        backend = BackendStandIn.start();
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
            assertEquals("calls over plain HTTP", Collections.emptyList(), backend.plainCalls);
        }
    }

    /** Runs the work while the backend holds back every reply, as a slow network does. */
    protected void holdingReplies(Runnable work) throws Exception {
        Field data = BackendStandIn.class.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (data.get(backend)) {
            work.run();
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that any request sent has its reply. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run, for delayed work such as a refresh's. */
    protected static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void signedInAs(int id, int delMenId, int userType) {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setUserData(new UserData(id, delMenId, userType));
    }

    /** The seeded customer's home, once its profile has arrived. */
    protected static HomeActivity openHome() throws InterruptedException {
        signedInAs(1, 0, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "Rao Foods".contentEquals(home.getSupportActionBar().getTitle()));
        return home;
    }

    /**
     * Opens a tab of the home's bottom navigation once the shown one has loaded, waits for the new
     * one's reply, and lets a second pass as a user would.
     */
    protected static void openTab(HomeActivity home, int item) throws InterruptedException {
        waitFor(AppTest::loaded);
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        waitFor(AppTest::loaded);
        settle();
        passTime(1000);
    }

    /** Whether no progress dialog is up, so that a screen opened has had its reply. */
    protected static boolean loaded() {
        return !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
    }

    /** Every row of a list, each made and bound by its adapter as the list does for a shown row. */
    @SuppressWarnings("unchecked")
    protected static List<View> rows(Activity activity, int list) {
        RecyclerView recycler = activity.findViewById(list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Pulls a screen's list or form down, as a person's swipe does. */
    protected static void pull(View screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Asserts that the activity started the given one next, and opens it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    protected void setOnline(boolean isOnline) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online == null) {
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(isOnline ? online : null);
    }

    /** Whether a shown TextView under the view reads the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean showsNoInternet(Activity activity) {
        return shows(activity.getWindow().getDecorView(), "No internet connection");
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, as DialogInterface.BUTTON_POSITIVE. */
    protected static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
