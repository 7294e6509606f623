/*
 * Shows a registration form, fills its area spinner from a server list of stations, and posts the
 * completed form to the server. Creating the view starts the station request, which fills the
 * spinner with a placeholder first and keeps a parallel list of station ids. A tap on the register
 * button copies every field into this fragment's fields, maps the spinner position to a station
 * id, and posts the form only when a connection is present and validation passes. On success the
 * server message is shown, the form is reset, and the host's pager moves to its first page. The
 * host is cast to MainActivity to reach its connection banner and view pager.
 */
package in.pelterix.gasapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import in.pelterix.gasapp.MainActivity;
import in.pelterix.gasapp.R;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static in.pelterix.gasapp.utilities.Helper_Methods.hideDialog;
import static in.pelterix.gasapp.utilities.Helper_Methods.removeError;
import static in.pelterix.gasapp.utilities.Helper_Methods.setErrorBelow;
import static in.pelterix.gasapp.utilities.Helper_Methods.setSpinnerError;
import static in.pelterix.gasapp.utilities.Helper_Methods.setupUI;
import static in.pelterix.gasapp.utilities.Helper_Methods.showDialog;
import static in.pelterix.gasapp.utilities.Helper_Methods.toaster;
import static in.pelterix.gasapp.utilities.Helper_Methods.warnUser;
import static in.pelterix.gasapp.utilities.InternetConnection.checkConnection;

/**
 * Acts as both the register button's click listener and the spinner's selection listener, so the
 * button and spinner are wired to this instance in onCreateView.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The trailing space separates the class name from the message in log lines such as
     * "RegisterFragment onErrorResponse: ".
     */
    private static final String TAG = RegisterFragment.class.getSimpleName() + " ";
    private Activity activity;
    private RelativeLayout parentLayout;
    private EditText et_name, et_address, et_number1, et_number2, et_company, et_username, et_password, et_cpassword;
    private TextInputLayout inputName, inputAddr, inputPass, inputCPass, inputUser, inputMobile, inputCompany, inputLandline;
    /**
     * These hold the values read at the latest click; isFormValid and the register request's
     * getParams both read them later, so they must be set before either runs.
     */
    private String name, company, mobile, address, telephone, username, password, cPassword, sel_station_id;
    /**
     * Ordered as the fields appear on screen; removeError clears every entry, so a new field's
     * layout must be added here to have its error cleared.
     */
    private TextInputLayout[] textInputLayouts;
    private Spinner sp_station_name;
    private NestedScrollView scrollView;
    /**
     * Aligned with the spinner entries shifted by one, so entry i+1 maps to id i; it stays null
     * until a station response is parsed.
     */
    private ArrayList<String> station_ids;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.register, container, false);
        activity = getActivity();
        parentLayout = view.findViewById(R.id.constraintLayout);
        scrollView = view.findViewById(R.id.scrollView);
        et_name = view.findViewById(R.id.et_reg_name);
        et_address = view.findViewById(R.id.et_reg_address);
        et_number1 = view.findViewById(R.id.et_reg_number1);
        et_number2 = view.findViewById(R.id.et_reg_number2);
        et_company = view.findViewById(R.id.et_reg_company);
        et_username = view.findViewById(R.id.et_reg_username);
        et_password = view.findViewById(R.id.et_reg_password);
        et_cpassword = view.findViewById(R.id.et_reg_cpassword);
        inputName = view.findViewById(R.id.inputName);
        inputAddr = view.findViewById(R.id.inputAddr);
        inputPass = view.findViewById(R.id.inputPass);
        inputCPass = view.findViewById(R.id.inputCPass);
        inputUser = view.findViewById(R.id.inputUser);
        inputMobile = view.findViewById(R.id.inputMobile);
        inputCompany = view.findViewById(R.id.inputCompany);
        inputLandline = view.findViewById(R.id.inputLandline);
        setupUI(parentLayout,activity);
        // Built after every lookup so the array holds the inflated layouts rather than the
        // still-unset fields.
        textInputLayouts = new TextInputLayout[]{inputName, inputCompany, inputAddr, inputMobile, inputLandline, inputUser, inputPass, inputCPass};
        sp_station_name = view.findViewById(R.id.sp_station_name);
        sp_station_name.setOnItemSelectedListener(this);

        // The request is asynchronous, so the spinner stays empty until the response arrives and
        // sets its adapter.
        get_stations();

        Button btn_reg = view.findViewById(R.id.btn_register);
        btn_reg.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        name = et_name.getText().toString();
        mobile = et_number1.getText().toString();
        address = et_address.getText().toString();
        company = et_company.getText().toString();
        telephone = et_number2.getText().toString();
        username = et_username.getText().toString();
        password = et_password.getText().toString();
        cPassword = et_cpassword.getText().toString();
        int pos = sp_station_name.getSelectedItemPosition();
        // position 0 is the "Select Area" placeholder, so ids are shifted by one
        if (pos > 0) {
            sel_station_id = station_ids.get(pos - 1);
        }

        // Old errors are cleared first so only the field failing in this attempt is marked.
        removeError(textInputLayouts);
        // Without a connection validation is skipped and the no-internet notice is shown instead.
        if (checkConnection(activity)) {
            ((MainActivity) activity).internetConnection.dismissNoInternet();
            if (isFormValid()) registerUser();
            else toaster(activity, "form incomplete, please check");
        } else ((MainActivity) activity).internetConnection.showNoInternet();
    }

    /**
     * Checks run in screen order and stop at the first failure, marking only that field; true is
     * returned only when every check passes. For example, a mobile of "98765" passes the empty
     * check but fails the length check with five characters.
     */
    private boolean isFormValid() {
        Log.i("NAME is ======", "name is " + name);
        // The other fields come from getText().toString() in onClick, so only name gets a null
        // check.
        if (name == null || name.isEmpty()) {
            setErrorBelow(inputName, getString(R.string.error_field_required));
        } else if (company.isEmpty()) {
            setErrorBelow(inputCompany, getString(R.string.error_field_required));
        } else if (sp_station_name.getSelectedItemPosition() < 1) {
            setSpinnerError(sp_station_name, getString(R.string.error_field_required));
        } else if (address.isEmpty()) {
            setErrorBelow(inputAddr, getString(R.string.error_field_required));
        } else if (mobile.isEmpty()) {
            setErrorBelow(inputMobile, getString(R.string.error_field_required));
        } else if (mobile.length() < 10) {
            setErrorBelow(inputMobile, "invalid mobile number");
        } else if (telephone.length() > 0 && telephone.length() < 10) {
            setErrorBelow(inputLandline, "invalid mobile number");
        } else if (username.isEmpty()) {
            setErrorBelow(inputUser, getString(R.string.error_field_required));
        } else if (password.isEmpty()) {
            setErrorBelow(inputPass, getString(R.string.error_field_required));
        } else if (cPassword.isEmpty()) {
            setErrorBelow(inputCPass, getString(R.string.error_field_required));
        } else if (!TextUtils.equals(password, cPassword)) {
            setErrorBelow(inputPass, "passwords do no match");
            setErrorBelow(inputCPass, "passwords do no match");
        } else return true;
        return false;
    }

    /**
     * Returns the form to its starting state after a successful registration.
     */
    private void clearForm() {
        removeError(textInputLayouts);
        // Scrolls back so the top of the form is visible again after the fields are emptied.
        scrollView.scrollTo(0, parentLayout.getTop());
        // Selecting position 0 brings back the placeholder, so a later submit without a new choice
        // fails the spinner check.
        sp_station_name.setSelection(0);
        et_name.setText(null);
        et_company.setText(null);
        et_address.setText(null);
        et_number1.setText(null);
        et_number2.setText(null);
        et_username.setText(null);
        et_password.setText(null);
        et_cpassword.setText(null);
    }

    private void get_stations() {
        // The server is expected to answer with a JSON object whose "result" array holds one entry
        // per station, each with "station_name" and "id".
        StringRequest volleyStringRequest = new StringRequest(Request.Method.POST, "https://gas-portal.example/Stations/getStations", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                    // A fresh list is made on each response and filled in the same loop as the
                    // names, so names and ids keep the same order.
                    station_ids = new ArrayList<>();
                    ArrayList<String> stations = new ArrayList<>();
                    stations.add("Select Area");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is read as a string and parsed again, so it works whether
                        // the entry is an object or a string holding JSON.
                        JSONObject station = new JSONObject(jsonArray.getString(i));
                        stations.add(station.getString("station_name"));
                        station_ids.add(station.getString("id"));
                        Log.i("Stations are --- ", station.getString("station_name"));
                        Log.i("IDS are --- ", station.getString("id"));
                    }
                    // The adapter needs a context, so it is set only when an activity was
                    // captured.
                    if (activity != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, stations);
                        sp_station_name.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each Volley error type is mapped to a titled warning; the first matching branch
                // wins.
                hideDialog();
                Log.e(TAG, "onErrorResponse: ", error);
                if (error instanceof NetworkError) {
                    warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");
                } else if (error instanceof ServerError) {
                    warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");
                } else if (error instanceof ParseError) {
                    warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");
                } else if (error instanceof AuthFailureError) {
                    warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");
                } else if (error instanceof NoConnectionError) {
                    warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");
                } else if (error instanceof TimeoutError) {
                    warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");
                } else {
                    warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", "stations");
                return params;
            }
        };
        // The shared queue runs the request off the main thread and delivers both listeners on the
        // main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(volleyStringRequest);
    }

    private void registerUser() {
        // The progress dialog opened here is closed on every outcome below: success, server error,
        // parse failure and network error.
        showDialog(activity);
        StringRequest volleyStringRequest = new StringRequest(Request.Method.POST, "https://gas-portal.example/Client/add_client", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // The reply carries a boolean "error" and a "message"; "error" false means the
                    // client was added.
                    if (!resp.getBoolean("error")) {
                        Toast.makeText(activity, resp.getString("message"), Toast.LENGTH_SHORT).show();
                        hideDialog();
                        // The form is cleared before the pager moves to page 0 with a smooth
                        // scroll, so the fields are empty when the user returns.
                        clearForm();
                        ((MainActivity) activity).mViewPager.setCurrentItem(0, true);
                    } else {
                        // A server-reported failure leaves the form filled so the user can correct
                        // it, and shows the server message in a dialog.
                        hideDialog();
                        new AlertDialog.Builder(activity)
                                .setMessage(resp.getString("message"))
                                .show();
                    }
                } catch (JSONException e) {
                    // Hiding the dialog here keeps it from staying on screen when the reply is not
                    // valid JSON.
                    hideDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.e(TAG, "onErrorResponse: ", error);
                if (error instanceof NetworkError) {
                    warnUser(activity, "Network Error", "Cannot connect to Internet... Please check your connection!!");
                } else if (error instanceof ServerError) {
                    warnUser(activity, "Server Error", "The server could not be found... Please try again after some time!!");
                } else if (error instanceof ParseError) {
                    warnUser(activity, "Parse Error", "Parsing error... Please try again after some time!!");
                } else if (error instanceof AuthFailureError) {
                    warnUser(activity, "Auth Failure Error", "Authentication Error... Please try again after some time!!");
                } else if (error instanceof NoConnectionError) {
                    warnUser(activity, "No Connection Error", "Cannot connect to Internet... Please check your connection!!");
                } else if (error instanceof TimeoutError) {
                    warnUser(activity, "Timeout Error", "Connection Timed out... Please check your internet connection!!");
                } else {
                    warnUser(activity, "Unknown Error", "Something went wrong... Please try again after some time!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // number1 carries the required mobile and number2 the optional landline, which may
                // be an empty string.
                params.put("station", sel_station_id);
                params.put("username", username);
                params.put("password", password);
                params.put("number2", telephone);
                params.put("company", company);
                params.put("address", address);
                params.put("number1", mobile);
                params.put("name", name);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(volleyStringRequest);
    }

    /**
     * Selection changes are not tracked here; onClick reads the spinner position directly when the
     * button is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
