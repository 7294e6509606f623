/*
 * Shows the signed-in user's saved profile and lets them edit it and send the changes to the
 * backend. The stored profile JSON fills two parallel sets of fields: a read-only block (layout_1)
 * shown first and an editable block (layout_2) shown after the button is pressed. The button's tag
 * holds a two-step state, "no_changes" then "done": the first press swaps the blocks and the
 * second reads, validates and posts the form. The station list comes from
 * Helper_Variables.allStations, with a "Select Area" placeholder at spinner position 0, so
 * station_ids is offset by one from the editable spinner positions. Calls to onCreate must run
 * set_stations before setUser, because setUser looks up the saved station in station_ids.
 */
package in.pelterix.gasapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserProfile ";
    /**
     * Assigned in onCreate after the touch listeners are registered; the listeners only read it
     * when a touch arrives, by which time it is set.
     */
    private Activity activity;
    private EditText et_address_1;
    private EditText et_address_2;
    private Button btn_profile;
    /**
     * Filled from the editable fields on the second button press, then read by isFormValid and by
     * the request's getParams.
     */
    private String mobile, phone, name;
    private TextInputLayout[] textInputLayouts;
    private TextInputLayout inputMobile, inputPhone;
    private TextInputLayout inputName, inputCompany, inputAddr;
    /**
     * Profile read once from SharedPrefManager in onCreate; it is not refreshed after a successful
     * update.
     */
    private JSONObject userJson;

    private LinearLayout layout_1, layout_2;
    private EditText et_name_2, et_company_2, et_number1_2, et_number2_2;
    private EditText et_name_1, et_company_1, et_number1_1, et_number2_1;
    private Spinner sp_station_name_1;
    private SearchableSpinner sp_station_name_2;
    private String sel_station_id, company, address;

    /**
     * Station ids in the same order as the editable spinner's names minus the placeholder, so
     * spinner position p maps to station_ids.get(p - 1).
     */
    private ArrayList<String> station_ids;


    public InternetConnection internetConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Hide the keyboard when touching anything other than an input field
        FrameLayout frameLayout = findViewById(R.id.parentLayout);
        // A null lookup fails instanceof, so the loop is skipped; otherwise only direct children
        // get the listener, not nested views.
        if (frameLayout instanceof ViewGroup) {
            for (int i = 0; i < frameLayout.getChildCount(); i++) {

                View innerView = frameLayout.getChildAt(i);

                if (!(innerView instanceof EditText)) {
                    innerView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Returning false leaves the touch unconsumed, so the child view still
                            // handles it normally after the keyboard is hidden.
                            return false;
                        }
                    });
                }
            }
        }


        activity = UserProfile.this;
        internetConnection = new InternetConnection(activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        et_name_1 = findViewById(R.id.et_refill_name_1);
        et_company_1 = findViewById(R.id.et_refill_company_1);
        et_address_1 = findViewById(R.id.et_refill_address_1);
        et_number1_1 = findViewById(R.id.et_refill_number1_1);
        et_number2_1 = findViewById(R.id.et_refill_number2_1);

        et_name_2 = findViewById(R.id.et_refill_name_2);
        et_company_2 = findViewById(R.id.et_refill_company_2);
        et_address_2 = findViewById(R.id.et_refill_address_2);
        et_number1_2 = findViewById(R.id.et_refill_number1_2);
        et_number2_2 = findViewById(R.id.et_refill_number2_2);


        inputName = findViewById(R.id.inputName);
        inputAddr = findViewById(R.id.inputAddr);
        inputPhone = findViewById(R.id.inputPhone);
        inputMobile = findViewById(R.id.inputMobile);
        inputCompany = findViewById(R.id.inputCompany);

        textInputLayouts = new TextInputLayout[]{inputName, inputCompany, inputAddr, inputMobile, inputPhone};

        layout_1 = findViewById(R.id.layout_1);
        layout_2 = findViewById(R.id.layout_2);

        sp_station_name_1 = findViewById(R.id.sp_station_name_1);
        sp_station_name_2 = findViewById(R.id.sp_station_name_2);
        // The first spinner only displays the saved station and is not meant for picking.
        sp_station_name_1.setClickable(false);


        // The edit block stays hidden until the first button press.
        layout_2.setVisibility(View.GONE);


        btn_profile = findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(this);
        // This tag is the state onClick branches on; it is set to "done" after the first press and
        // never reset here.
        btn_profile.setTag("no_changes");


        userJson = SharedPrefManager.getInstance(activity).getProfile();

        System.out.println("userJson: " + userJson);

        if (getSupportActionBar() != null) {
            // optString falls back to "", so a profile without a name gives the title "'s Profile
            // ".
            getSupportActionBar().setTitle(String.format("%s's Profile ", Helper_Methods.toTitleCase(userJson.optString("name", ""))));
        }


        // The list must exist before set_stations fills it, and setUser reads it to place the
        // saved station.
        station_ids = new ArrayList<>();
        set_stations();
        setUser();


    }

    private void setUser() {
        // optString returns "" for a missing key, so absent and empty values both leave the fields
        // blank.
        if (userJson.optString("name") != null && !userJson.optString("name").isEmpty()) {
            et_name_1.setText(Helper_Methods.toTitleCase(userJson.optString("name").trim()));
            et_name_2.setText(Helper_Methods.toTitleCase(userJson.optString("name").trim()));
        }
        if (userJson.optString("company") != null && !userJson.optString("company").isEmpty()) {
            et_company_1.setText(userJson.optString("company").trim());
            et_company_2.setText(userJson.optString("company").trim());
        }
        if (userJson.optString("address") != null && !userJson.optString("address").isEmpty()) {
            et_address_1.setText(userJson.optString("address").trim());
            et_address_2.setText(userJson.optString("address").trim());
        }
        if (userJson.optString("number1") != null && !userJson.optString("number1").isEmpty()) {
            et_number1_1.setText(userJson.optString("number1").trim());
            et_number1_2.setText(userJson.optString("number1").trim());
        }
        if (userJson.optString("number2") != null && !userJson.optString("number2").isEmpty()) {
            et_number2_1.setText(userJson.optString("number2").trim());
            et_number2_2.setText(userJson.optString("number2").trim());
        }
        if (userJson.optString("station") != null && !userJson.optString("station").isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            // The read-only spinner gets a single entry, the saved station_name, even though the
            // check above is on the "station" id.
            list.add(userJson.optString("station_name"));
            ArrayAdapter aa = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, list);
            sp_station_name_1.setAdapter(aa);
            // If no stations were loaded, neither spinner selection is set. If the saved id is not
            // in the list, indexOf gives -1, +1 gives 0, and the placeholder is selected.
            if (!station_ids.isEmpty()) {
                sp_station_name_1.setSelection(0, true);
                // Offset by one for the "Select Area" placeholder entry
                sp_station_name_2.setSelection(station_ids.indexOf(userJson.optString("station")) + 1, true);
            }
        }
    }

    /**
     * Builds the editable spinner's names and the parallel station_ids list. A placeholder name is
     * added first with no matching id.
     */
    private void set_stations() {
        JSONArray all_stations_array = Helper_Variables.allStations;

        ArrayList<String> station_names = new ArrayList<>();
        station_names.add("Select Area");
        if (all_stations_array != null) {
            for (int i = 0; i < all_stations_array.length(); i++) {
                try {
                    // Each element is re-parsed from its string form. A bad element throws before
                    // either add runs, so names and ids stay aligned.
                    JSONObject jsonObject = new JSONObject(all_stations_array.optString(i));
                    station_names.add(jsonObject.optString("station_name"));
                    station_ids.add(jsonObject.optString("id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When allStations is null, the editable spinner gets no adapter and only the
            // placeholder list is never built.
            ArrayAdapter<String> aa = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, station_names);
            sp_station_name_2.setAdapter(aa);
        }
    }


    @Override
    public void onClick(View v) {
        // The first press ("no_changes") switches to edit mode. Later presses ("done") submit.
        String btn_tag = btn_profile.getTag().toString();
        if (btn_tag.equals("no_changes")) {
            layout_1.setVisibility(View.GONE);
            layout_2.setVisibility(View.VISIBLE);
            et_name_2.requestFocus(View.FOCUS_LEFT);
            btn_profile.setTag("done");
            btn_profile.setText("Save");
            btn_profile.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else if (btn_tag.equals("done")) {
            int position = sp_station_name_2.getSelectedItemPosition();
            // Position 0 is the "Select Area" placeholder; isFormValid reports it
            sel_station_id = position > 0 ? station_ids.get(position - 1) : null;
            company = et_company_2.getText().toString().trim();
            address = et_address_2.getText().toString().trim();
            mobile = et_number1_2.getText().toString().trim();
            phone = et_number2_2.getText().toString().trim();
            name = et_name_2.getText().toString().trim();

            // Clears errors left from an earlier attempt, so only the current first failure is
            // shown.
            Helper_Methods.removeError(textInputLayouts);
            // Without a connection, no validation or request happens and only the no-internet view
            // is shown.
            if (InternetConnection.checkConnection(activity)) {
                internetConnection.dismissNoInternet();
                if (isFormValid())
                    updateUser();
            } else
                internetConnection.showNoInternet();
        }
    }

    private void updateUser() {
        // Captured as final so the anonymous request can read it in getParams.
        final String user_id = String.valueOf(SharedPrefManager.getInstance(activity).getUserData().getId());
        // The progress dialog is hidden in both the success and the error callbacks.
        Helper_Methods.showDialog(activity);
        StringRequest updateRequest = new StringRequest(Request.Method.POST, "https://backend.example/Client/edit_client", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Helper_Methods.hideDialog();
                // Any successful HTTP response leads to HomeActivity. A body other than "1" after
                // trimming additionally shows a failure toast.
                Helper_Methods.intentActivity_animate(activity, HomeActivity.class, true);
                if (!"1".equals(response.trim())) {

                    Toast.makeText(activity, "update failed", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper_Methods.hideDialog();
                Log.e(TAG, "onErrorResponse: ", error);
                // The error's type picks the dialog title and message; the first instanceof that
                // matches wins.
                if (error instanceof NetworkError) {
                    Helper_Methods.warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");

                } else if (error instanceof ServerError) {
                    Helper_Methods.warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");

                } else if (error instanceof ParseError) {
                    Helper_Methods.warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");

                } else if (error instanceof AuthFailureError) {
                    Helper_Methods.warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");


                } else if (error instanceof NoConnectionError) {
                    Helper_Methods.warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");


                } else if (error instanceof TimeoutError) {
                    Helper_Methods.warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");

                } else {
                    Helper_Methods.warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Falls back to an empty array if UTF-8 is unsupported, which would send an empty
                // encoded id.
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT wraps lines and appends a newline, so an id of "42" is sent as
                // "NDI=" followed by a line break.
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);


                // Values are read from the activity fields when Volley asks for the params, not
                // when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("station", sel_station_id);
                params.put("user_id", base64);
                params.put("address", address);
                params.put("company", company);
                params.put("number1", mobile);
                params.put("number2", phone);
                params.put("name", name);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(updateRequest);


    }


    /**
     * Checks fields in a fixed order and stops at the first failure, so only one error shows at a
     * time. Returns true only when every check passes.
     */
    private boolean isFormValid() {
        if (name.isEmpty()) {
            Helper_Methods.setErrorBelow(inputName, getString(R.string.error_field_required));
        } else if (company.isEmpty()) {
            Helper_Methods.setErrorBelow(inputCompany, getString(R.string.error_field_required));
        } else if (address.isEmpty()) {
            Helper_Methods.setErrorBelow(inputAddr, getString(R.string.error_field_required));
        } else if (sp_station_name_2.getSelectedItemPosition() < 1) {
            Helper_Methods.setSpinnerError(sp_station_name_2, getString(R.string.error_field_required));

        } else if (mobile.isEmpty()) {
            Helper_Methods.setErrorBelow(inputMobile, getString(R.string.error_field_required));
        } else if (mobile.length() < 10) {
            Helper_Methods.setErrorBelow(inputMobile, getString(R.string.error_invalid_mobile_number));
        } else if (phone.length() > 0 && phone.length() < 10) {
            Helper_Methods.setErrorBelow(inputPhone, getString(R.string.error_invalid_mobile_number));
        } else
            return true;
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main menu but hides the profile action.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_profile);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as back and logout asks for confirmation. Every item then still reaches the
        // superclass call below.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_logout:
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.logout)
                        .setIcon(R.drawable.ic_siren)
                        .setMessage(R.string.want_to_logout)
                        .setPositiveButton(activity.getString(R.string.logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout is handed to SharedPrefManager, which is passed this
                                // activity.
                                new SharedPrefManager(activity).logout(activity);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string._continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super.onBackPressed and leaves closing to Helper_Methods.finish_anim.
        Helper_Methods.finish_anim(activity);
    }
}
