/*
 * Main screen after login. onCreate first checks the stored login state and calls
 * Helper_Methods.intentActivity toward MainActivity if the user is not logged in. It then wires
 * the bottom navigation so each tab swaps a new fragment into R.id.replace_layout. It also queues
 * three Volley POST requests whose responses land in shared state: the profile goes to
 * SharedPrefManager, stations to Helper_Variables.allStations and delivery men to
 * Helper_Variables.deliveryMenData. The options menu offers logout and profile, and a second back
 * press within two seconds closes the app.
 */
package in.pelterix.gasapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.pelterix.gasapp.fragments.History;
import in.pelterix.gasapp.fragments.NewInstall;
import in.pelterix.gasapp.fragments.Refill;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the interaction listener of all three fragments so any of them can be attached here;
 * the single empty onFragmentInteraction satisfies all three interfaces.
 */
public class HomeActivity extends AppCompatActivity implements Refill.OnFragmentInteractionListener, History.OnFragmentInteractionListener, NewInstall.OnFragmentInteractionListener {
    /**
     * Set in onCreate and used as the Context by the anonymous Volley and dialog callbacks, where
     * "this" would mean the callback object.
     */
    private Activity activity;
    private static final String TAG = "HomeActivity ";
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Raised by the first back press and cleared by a delayed Runnable 2000 ms later; a second
     * press while it is still true closes the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Public field built in onCreate with this activity.
     */
    public InternetConnection internetConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //check if user logged in or not
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            Helper_Methods.intentActivity(this, MainActivity.class, true);
        }
        // The login check above runs before super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = this;
        internetConnection = new InternetConnection(activity);
        // Declared final so the anonymous listener can read the current selection from it.
        final BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // Inside this callback getSelectedItemId still returns the tab selected
                        // before the tap. This branch therefore only rebuilds the fragment when
                        // the user moves to a different tab, and tapping Home while on Home does
                        // nothing; returning true then makes the tapped item the selected one.
                        if (navigation.getSelectedItemId() != R.id.navigation_home){
                            switchToRefill();
                        }
                        return true;
                    case R.id.navigation_dashboard:
                        if (navigation.getSelectedItemId() != R.id.navigation_dashboard) {
                            switchToHistory();
                        }
                        return true;
                    case R.id.navigation_notifications:
                        if (navigation.getSelectedItemId() != R.id.navigation_notifications) {
                            switchToNewInstall();
                        }
                        return true;
                }
                // Any other menu id returns false, so the navigation view leaves the selection
                // unchanged.
                return false;
            }
        });
        // The stored user's numeric id is turned into text once and shared by the profile and
        // stations requests, which Base64-encode it themselves.
        final String user_id = String.valueOf(SharedPrefManager.getInstance(activity).getUserData().getId());
        // The three requests are queued asynchronously and complete in any order. switchToRefill
        // below commits the first fragment without waiting for them, which is why the profile
        // response looks up whichever fragment is showing when it arrives.
        getUserInfo(user_id);
        get_stations(user_id);
        get_delivery_men();
        switchToRefill();

    }

    /**
     * Posts the encoded user id and, on success, stores the profile, shows the company name as the
     * title and hands the profile to Refill if that fragment is on screen.
     */
    private void getUserInfo(final String user_id) {
        final StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.example/Client/get_user_byId",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("user response: "+response);
                            JSONObject result = new JSONObject(response);
                            // A body that is not JSON or has no "error" key throws JSONException
                            // here, which is only printed, so the user sees nothing in that case.
                            boolean error = result.getBoolean("error");
                            if (!error) {
                                JSONObject profile = result.getJSONObject("result");
                                // The profile is saved before the title is read, so a profile
                                // lacking "company" is still stored even though the getString
                                // below then throws.
                                SharedPrefManager.getInstance(activity).setProfile(profile);
                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().setTitle(profile.getString("company"));
                                }
                                // Only a Refill currently in the container receives the data. If
                                // the user has already switched to History or NewInstall, the
                                // profile reaches them only through SharedPrefManager.
                                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.replace_layout);
                                if (shown instanceof Refill) {
                                    ((Refill) shown).setData(profile);
                                }
                            } else {
                                // A server-reported failure (error true) shows the server's own
                                // "message" text.
                                Toast.makeText(activity, result.getString("message"), Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The first matching instanceof branch picks the title and text of the
                        // warning, and anything not listed falls to "Unknown Error". The same
                        // chain is repeated in the other two requests.
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: ", volleyError);
                        if (volleyError instanceof NetworkError) {
                            Helper_Methods.warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof ServerError) {
                            Helper_Methods.warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");
                        } else if (volleyError instanceof ParseError) {
                            Helper_Methods.warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");
                        } else if (volleyError instanceof AuthFailureError) {
                            Helper_Methods.warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");
                        } else if (volleyError instanceof NoConnectionError) {
                            Helper_Methods.warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof TimeoutError) {
                            Helper_Methods.warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");
                        } else {
                            Helper_Methods.warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                        }
                    }
                }) {

            // Volley sends this map as form-encoded POST body fields.
            @Override
            protected Map<String, String> getParams() {
                // Starts as an empty array so that, if UTF-8 were unsupported, the request would
                // still go out with an empty "user" value instead of failing.
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT ends the output with a line terminator. For example, id "42"
                // gives bytes 0x34 0x32, encoded as "NDI=" followed by a newline, and that exact
                // string is sent as "user".
                String enc_id = Base64.encodeToString(data, Base64.DEFAULT);
                Map<String, String> params = new HashMap<>();

                params.put("user", enc_id);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(mStringRequest);

    }


    /**
     * Fetches the station list for the same encoded user and stores the "result" array in the
     * shared Helper_Variables.allStations.
     */
    private void get_stations(final String user_id) {
        final StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.example/Stations/getStations",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject output;
                        try {
                            // An empty body leaves any previously stored station list untouched.
                            if (!response.isEmpty()) {
                                output = new JSONObject(response);
                                // The "error" flag is not consulted here. A body without a
                                // "result" array throws and reaches the catch below, which shows
                                // the generic error toast.
                                Helper_Variables.allStations = output.getJSONArray("result");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper_Methods.hideDialog();
                            Helper_Methods.toaster(activity, getString(R.string.error_something_wrong));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: ", volleyError);
                        if (volleyError instanceof NetworkError) {
                            Helper_Methods.warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof ServerError) {
                            Helper_Methods.warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");
                        } else if (volleyError instanceof ParseError) {
                            Helper_Methods.warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");
                        } else if (volleyError instanceof AuthFailureError) {
                            Helper_Methods.warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");
                        } else if (volleyError instanceof NoConnectionError) {
                            Helper_Methods.warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof TimeoutError) {
                            Helper_Methods.warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");
                        } else {
                            Helper_Methods.warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String enc_id = Base64.encodeToString(data, Base64.DEFAULT);
                Map<String, String> params = new HashMap<>();

                params.put("user", enc_id);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(mStringRequest);

    }

    /**
     * Requests the delivery-men list with no parameters; the body is expected to be a top-level
     * JSON array, not an object.
     */
    private void get_delivery_men() {
        final StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.example/Delivery/list_delivery_men",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray output;
                        try {
                            if (!response.isEmpty()) {
                                output = new JSONArray(response);
                                // Replaces the shared list wholesale, so readers of
                                // Helper_Variables.deliveryMenData see the new array from the next
                                // access on.
                                Helper_Variables.deliveryMenData = output;
                            }
                            // Runs on both the empty and non-empty success paths, and the catch
                            // below repeats it, so a successful response always reaches a
                            // hideDialog call.
                            Helper_Methods.hideDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Helper_Methods.hideDialog();
                            Helper_Methods.toaster(activity, getString(R.string.error_something_wrong));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: ", volleyError);
                        if (volleyError instanceof NetworkError) {
                            Helper_Methods.warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof ServerError) {
                            Helper_Methods.warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");
                        } else if (volleyError instanceof ParseError) {
                            Helper_Methods.warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");
                        } else if (volleyError instanceof AuthFailureError) {
                            Helper_Methods.warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");
                        } else if (volleyError instanceof NoConnectionError) {
                            Helper_Methods.warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");
                        } else if (volleyError instanceof TimeoutError) {
                            Helper_Methods.warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");
                        } else {
                            Helper_Methods.warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                        }
                    }
                });
        VolleySingleton.getInstance(activity).addToRequestQueue(mStringRequest);
    }

    /**
     * Fragments can call this through any of the three listener interfaces; at present no action
     * is taken.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Each switch builds a fresh fragment, so state held by the previous instance of the same tab
     * is not kept. The container must already exist, which setContentView in onCreate guarantees.
     */
    public void switchToRefill() {
        getSupportFragmentManager().beginTransaction().replace(R.id.replace_layout, new Refill()).commit();
    }

    public void switchToHistory() {
        getSupportFragmentManager().beginTransaction().replace(R.id.replace_layout, new History()).commit();

    }

    public void switchToNewInstall() {
        getSupportFragmentManager().beginTransaction().replace(R.id.replace_layout, new NewInstall()).commit();
    }

    /**
     * Public so other code can change the title; the null check covers themes that have no support
     * action bar.
     */
    public void setActionbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu (logout and profile items) visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_logout:
                // Logout asks for confirmation first. Only the positive button calls logout, while
                // the negative button just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.logout)
                        .setIcon(R.drawable.ic_siren)
                        .setMessage(R.string.want_to_logout)
                        .setPositiveButton(activity.getString(R.string.logout), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new SharedPrefManager(activity).logout(activity);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string._continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.action_profile:
                // The false flag is passed to Helper_Methods.intentActivity here, whereas the
                // login redirect in onCreate passes true.
                Helper_Methods.intentActivity(activity, UserProfile.class, false);
                break;
        }
        // Every item, handled or not, is still passed to the superclass, and its result becomes
        // the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window, finishAffinity finishes this activity and every
        // activity below it in the same task.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
        }
        this.doubleBackToExitPressedOnce = true;
        Helper_Methods.toaster(this, "Press BACK again to close the app.");

        // The Handler is created on the main thread, so the reset runs there; 2000 ms is the
        // window in which a second BACK press counts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
