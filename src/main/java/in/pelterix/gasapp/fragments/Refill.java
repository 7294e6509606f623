/*
 * Runs a refill booking form for gas cylinders inside a host that must be a HomeActivity and must
 * implement OnFragmentInteractionListener. When the view is built, it fills a cylinder count
 * spinner with 1 to 15 and posts the user id to fetch cylinder categories with their costs. One
 * second later it fills the phone field and the station spinner from the stored profile. Choosing
 * a type or a count recomputes total_cost as unit cost times count and shows it in the final cost
 * field. The refill button checks connectivity and asks for confirmation before cylinder_refill
 * posts the order, taking the station id from station_ids at the station spinner's selected
 * position.
 */
package in.pelterix.gasapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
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

import in.pelterix.gasapp.HomeActivity;
import in.pelterix.gasapp.R;
import in.pelterix.gasapp.models.UserData;
import in.pelterix.gasapp.utilities.CustomSwipeToRefresh;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Refill extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "Refill ";
    private FrameLayout parentLayout;
    /**
     * Unit price times selected count, recomputed in onItemSelected and sent as total_cost with
     * the order.
     */
    private double total_cost = 0.00;
    /**
     * Price of one cylinder of the selected type, set from the first category on load and from
     * cost_list on each type change.
     */
    private double  cylinder_cost = 0.00;
    private Spinner spinner_type, sp_station_name, spinner_numb_cylinder;
    private CustomSwipeToRefresh swipeRefresh;
    private String mParam1;
    private String mParam2;
    private UserData userData;
    private Activity activity;
    private EditText et_name, et_company, et_address, et_number1, et_number2, et_final_cost;
    /**
     * Both lists are indexed by spinner position: cost_list[i] is the price of spinner_type item
     * i, and station_ids[i] is the id sent for sp_station_name item i.
     */
    private ArrayList<String> cost_list, station_ids;
    private TextView tv_cylinder_cost;
    private OnFragmentInteractionListener mListener;


    public Refill() {
        // Required empty public constructor
    }

    /**
     * The arguments go into the Bundle rather than into constructor parameters because the
     * framework rebuilds fragments with the empty constructor and restores only the arguments.
     */
    public static Refill newInstance(String param1, String param2) {
        Refill fragment = new Refill();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the bare constructor, so both
        // params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The host activity is cached once here and used as the Context for adapters, dialogs,
        // toasts and requests for the rest of the fragment's life.
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refill, container, false);

        et_name = view.findViewById(R.id.et_refill_name);
        et_final_cost = view.findViewById(R.id.et_final_cost);
        et_company = view.findViewById(R.id.et_refill_company);
        et_address = view.findViewById(R.id.et_refill_address);
        et_number1 = view.findViewById(R.id.et_refill_number1);
        et_number2 = view.findViewById(R.id.et_refill_number2);
        tv_cylinder_cost = view.findViewById(R.id.tv_cylinder_cost);
        parentLayout = view.findViewById(R.id.parentLayout);
        spinner_type = view.findViewById(R.id.type);
        // The fragment is the listener for all three spinners, and onItemSelected tells them apart
        // by view id.
        spinner_type.setOnItemSelectedListener(this);

        sp_station_name = view.findViewById(R.id.sp_station_name);
        sp_station_name.setOnItemSelectedListener(this);
        spinner_numb_cylinder = view.findViewById(R.id.number);
        spinner_numb_cylinder.setOnItemSelectedListener(this);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_purple);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // Counts 1 to 15 are stored as strings, and onItemSelected parses the selected string back
        // into a number to compute the cost.
        ArrayList<String> number = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            number.add(String.valueOf(i));
        }
        // Created before the delayed setData call below, so that call has a list to append the
        // profile station id to.
        station_ids = new ArrayList<>();
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_activated_1, number);
        spinner_numb_cylinder.setAdapter(adapter);
        // The stored user's id is sent to load the categories; the spinner_type adapter and
        // cost_list are filled only when that response arrives.
        userData = SharedPrefManager.getInstance(activity).getUserData();
        get_cylinderType(String.valueOf(userData.getId()));

        Button btn_refill = view.findViewById(R.id.btn_refill);
        btn_refill.setOnClickListener(this);
        // Pull to refresh: when online, the banner is hidden and after a two second delay the
        // indicator stops and the host's switchToRefill is called; when offline, the banner is
        // shown and the indicator stops at once.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetConnection.checkConnection(activity)) {
                    ((HomeActivity) activity).internetConnection.dismissNoInternet();
                    // The Handler is created on the UI thread here, so the delayed runnable also
                    // runs on the UI thread and may touch views.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefresh.isRefreshing())
                                swipeRefresh.setRefreshing(false);
                            ((HomeActivity) activity).switchToRefill();
                        }
                    }, 2000);
                } else {
                    ((HomeActivity) activity).internetConnection.showNoInternet();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                }
            }
        });
        // After one second the saved profile, if there is one, fills the phone and station fields;
        // a null profile leaves them empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = SharedPrefManager.getInstance(activity).getProfile();
                if (profile != null) {
                    setData(profile);
                }
            }
        }, 1000);
        return view;
    }

    /**
     * Fills the primary phone field and replaces the station spinner's items with a single entry,
     * the profile's station name, and appends that station's id to station_ids. Missing keys give
     * empty strings because optString is used.
     */
    public void setData(JSONObject data) {

        et_number1.setText(data.optString("number1"));

        ArrayList<String> station = new ArrayList<>();
        station.add(data.optString("station_name"));
        station_ids.add(data.optString("station"));

        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, station);
        sp_station_name.setAdapter(myAdapter);
        // Position 0 is selected, so cylinder_refill reads index 0 of station_ids, which on a
        // freshly created list is the id added just above.
        sp_station_name.setSelection(0, true);
    }

    /**
     * Posts the user id to the cost endpoint, then fills spinner_type with each category_type from
     * the "result" array and cost_list with each cost in the same order. A progress dialog is
     * shown first and hidden on success, on bad JSON and on a network error.
     */
    private void get_cylinderType(final String user_id) {
        Helper_Methods.showDialog(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cylinderbooking.example/Home/get_cost",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            JSONArray category = jsonRootObject.getJSONArray("result");
                            ArrayList<String> type_list = new ArrayList<>();
                            cost_list = new ArrayList<>();
                            // Collect type and cost of each category; the first one sets the initial cost
                            for (int i = 0; i < category.length(); i++) {
                                // Each element is read as a string and parsed again, which accepts
                                // both nested objects and entries that hold JSON text.
                                JSONObject jsonObject = new JSONObject(category.getString(i));
                                type_list.add(jsonObject.getString("category_type"));
                                cost_list.add(jsonObject.getString("cost"));
                                // Seeding the cost from the first category gives the count spinner
                                // a price to multiply before any type is chosen; for a first cost
                                // of "850", the label shows 850 and cylinder_cost becomes 850.0.
                                if (i == 0) {
                                    tv_cylinder_cost.setText(jsonObject.getString("cost"));
                                    cylinder_cost = Double.parseDouble(jsonObject.getString("cost"));
                                }
                            }
                            // The adapter is set after the loop, so cost_list already has an entry
                            // for every type position that onItemSelected may report.
                            spinner_type.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_activated_1, type_list));
                            Helper_Methods.hideDialog();
                        } catch (JSONException e) {
                            // On malformed JSON the dialog is still closed and a generic message
                            // is toasted, and the type spinner is not filled.
                            Helper_Methods.hideDialog();
                            e.printStackTrace();
                            Helper_Methods.toaster(activity, activity.getString(R.string.error_something_wrong));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The dialog is closed first, then the Volley error's subclass decides the
                        // title and message shown to the user.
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
                // Volley calls this when it builds the form body. The id's UTF-8 bytes are Base64
                // encoded, and DEFAULT flags end the output with a newline, so id 42 is sent as
                // "NDI=" followed by a line break.
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String base64_user_id = Base64.encodeToString(data, Base64.DEFAULT);
                Map<String, String> params = new HashMap<>();
                params.put("userData", base64_user_id);
                return params;

            }
        };
        // The request is queued on the shared request queue, and the listeners above run later on
        // the main thread, after this method has returned.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void set_stations() {
        JSONArray stations = Helper_Variables.allStations;
        ArrayList<String> area = new ArrayList<>();
        area.add("Select Area");
        if (stations != null) {
            for (int i = 0; i < stations.length(); i++) {
                try {
                    JSONObject allAreas = new JSONObject(stations.optString(i));
                    area.add(allAreas.optString("station_name"));
                    station_ids.add(allAreas.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (activity != null) {
                ArrayAdapter<String> myAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, area);
                sp_station_name.setAdapter(myAdapter);
            }
        }
    }

    /**
     * Forwards a Uri to the host through the listener set in onAttach, and does nothing once
     * onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws at once, so a wrong
        // host fails here rather than at first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        mListener = null;
    }

    /**
     * Recomputes the charge from the spinner that changed. Selections on the station spinner match
     * neither id and change nothing; its position is read only when the order is sent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.type) {
            // The position indexes cost_list, which holds the costs in the same spinner order that
            // get_cylinderType built.
            tv_cylinder_cost.setText(cost_list.get(position));
            cylinder_cost = Double.parseDouble(cost_list.get(position));
            String cylinder_number = spinner_numb_cylinder.getSelectedItem().toString();
            // For a unit cost of 850 and a count of "3", total_cost is 2550.0.
            total_cost = cylinder_cost * Double.parseDouble(cylinder_number);
            // %.0f rounds to whole units, so 850.5 times 3, which is 2551.5, is shown as 2552,
            // while total_cost keeps the fraction.
            et_final_cost.setText(String.format(Locale.getDefault(), "Final Charge is %s %.0f", getString(R.string.rupee), total_cost));
        } else if (spinner.getId() == R.id.number) {
            String cylinder_number = spinner_numb_cylinder.getSelectedItem().toString();
            total_cost = cylinder_cost * Double.parseDouble(cylinder_number);
            et_final_cost.setText(String.format(Locale.getDefault(), "Final Charge is %s %.0f", getString(R.string.rupee), total_cost));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Button handler: when online, the no internet banner is hidden and a confirm dialog opens,
     * and only its confirm button sends the order. When offline, the banner is shown and nothing
     * is sent.
     */
    @Override
    public void onClick(View view) {
        if (InternetConnection.checkConnection(activity)) {
            ((HomeActivity) activity).internetConnection.dismissNoInternet();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Confirm new Refill");
            builder.setIcon(R.drawable.ic_siren);
            builder.setMessage("\nConfirm your order for new refill?\n");
            builder.setPositiveButton(activity.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            cylinder_refill();
                        }
                    });

            builder.setNegativeButton(activity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            ((HomeActivity) activity).internetConnection.showNoInternet();
        }
    }

    /**
     * Posts the refill order built from the form and shows the server's message. A false "error"
     * flag means success: the message is toasted and the host's switchToRefill is called.
     * Otherwise only the message is shown.
     */
    private void cylinder_refill() {

        // The station id is taken now, from station_ids at the station spinner's selected
        // position, and captured as final for use in getParams.
        final String station = station_ids.get(sp_station_name.getSelectedItemPosition());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cylinderbooking.example/Client/book_cylinder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getBoolean throws if "error" is absent or not a boolean, and that
                            // exception lands in the catch below.
                            boolean error = jsonResponse.getBoolean("error");

                            if (!error) {
                                Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                ((HomeActivity) activity).switchToRefill();

                            } else {
                                Toast.makeText(activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            // An unparsable reply is only logged, so the user sees no message.
                            e.printStackTrace();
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
                // Read when Volley builds the body, so the text fields and spinners give their
                // values at send time.
                Map<String, String> params = new HashMap<>();
                params.put("refill", "yes");
                params.put("station", station);
                // Concatenation gives the Double.toString form, so a total of 2550 is sent as
                // "2550.0".
                params.put("total_cost", "" + total_cost);
                params.put("phone", et_number1.getText().toString());
                params.put("address", et_address.getText().toString());
                params.put("client_id", String.valueOf(userData.getId()));
                // The cylinder cost is sent as the label's text, which is the server's own string,
                // not the parsed double.
                params.put("cylinder_cost", tv_cylinder_cost.getText().toString());
                params.put("cylinder_type", spinner_type.getSelectedItem().toString());
                params.put("no_cylinder", spinner_numb_cylinder.getSelectedItem().toString());
                return params;
            }
        };
        // Uses the same shared queue as the cost request, and the reply is handled by the
        // listeners above.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri passed to it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
