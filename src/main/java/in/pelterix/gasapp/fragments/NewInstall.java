/*
 * Presents a form for ordering a new gas cylinder installation and posts the order to a remote
 * service. When the view is built, it shows a progress dialog and queues two POST requests through
 * the shared Volley queue. One request fills the cylinder-type spinner and a parallel price list;
 * the other reads the installation fee and hides the dialog. The fields cylinder_cost, insta_fee
 * and total_cost are shared by those callbacks, the spinner listener and the booking request, so
 * the shown charge is recomputed whenever a type or count is picked. A confirm dialog guards the
 * booking call, and a delayed task prefills the phone number and station from a stored profile.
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

/**
 * Registers itself as the listener for all three spinners and the install button, so
 * onItemSelected and onClick are shared entry points. The host activity must implement
 * OnFragmentInteractionListener, and it is also cast to HomeActivity for connection notices and
 * screen switching.
 */
public class NewInstall extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "NewInstall ";
    private String mParam1;
    private String mParam2;
    private EditText et_final_cost;
    private EditText et_name;
    private EditText et_company;
    private EditText et_address;
    private EditText et_number1;
    private EditText et_number2;
    private FrameLayout parentLayout;
    private Spinner spinner_type;
    private Spinner spinner_numb_cylinder;
    private Spinner sp_station_name;
    private OnFragmentInteractionListener mListener;
    /**
     * Captured in onCreate and used as the context for adapters, dialogs, toasts and the request
     * queue, including inside network callbacks and delayed tasks.
     */
    private Activity activity;
    private TextView tv_installFee,tv_cylinder_cost;
    private CustomSwipeToRefresh swipeRefresh;
    private UserData userData;
    /**
     * Prices as strings, index-aligned with the type spinner's entries, so a spinner position
     * picks the matching price; it stays null until the cost response has been parsed.
     */
    private ArrayList<String> cost_list;
    /**
     * Server station ids, index-aligned with the station spinner's labels; cylinder_new_install
     * reads the id at the selected position, so ids must be added in the same order as the labels.
     */
    private ArrayList<String> station_ids;
    /**
     * Parts of the charge shown in the form; total_cost is also what gets posted as the order
     * total. Example: price 850, fee 150 and 2 cylinders give 2000.
     */
    private double total_cost=0,cylinder_cost=0,insta_fee=0;

    public NewInstall() {
    }

    /**
     * Stores both strings in the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static NewInstall newInstance(String param1, String param2) {
        NewInstall fragment = new NewInstall();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Kept so that later callbacks, which may run after the view is built, still have a
        // context to work with.
        activity=getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_new_install, container, false);

        et_final_cost=view.findViewById(R.id.final_cost);
        et_name=view.findViewById(R.id.et_newInstall_name);
        et_company=view.findViewById(R.id.et_newInstall_company);
        et_address=view.findViewById(R.id.et_newInstall_address);
        et_number1=view.findViewById(R.id.et_newInstall_number1);
        et_number2=view.findViewById(R.id.et_newInstall_number2);
        tv_installFee=view.findViewById(R.id.tv_install_fees);
        tv_cylinder_cost=view.findViewById(R.id.tv_cylinder_cost);
        parentLayout=view.findViewById(R.id.parentLayout);

        spinner_type=view.findViewById(R.id.type);
        spinner_type.setOnItemSelectedListener(this);

        sp_station_name=view.findViewById(R.id.sp_station_name);
        sp_station_name.setOnItemSelectedListener(this);

        spinner_numb_cylinder=view.findViewById(R.id.number);
        spinner_numb_cylinder.setOnItemSelectedListener(this);

        swipeRefresh=view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,android.R.color.holo_purple);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);

        // Fixed choice of 1 to 15 cylinders; the selected label is parsed as a number when the
        // total is computed, so every entry must stay numeric.
        ArrayList<String> count = new ArrayList<>();
        for(int i=1;i<=15;i++){
            count.add(String.valueOf(i));
        }
        // Created here, before the delayed profile task can call setData and append to it.
        station_ids=new ArrayList<>();
        ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_activated_1,count);
        spinner_numb_cylinder.setAdapter(arrayAdapter);

        // The progress dialog shown here is hidden by the install-fee response or by either
        // request's error handler; a successful cost response leaves it open.
        Helper_Methods.showDialog(activity);
        userData=SharedPrefManager.getInstance(activity).getUserData();
        // Both requests are queued together and may finish in either order, so the fee callback
        // uses whatever cylinder_cost holds at that moment.
        get_cylinderType(String.valueOf(userData.getId()));
        getInstallFees(String.valueOf(userData.getId()));

        Button btn_newInstall=view.findViewById(R.id.btn_newInstall);
        btn_newInstall.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // With a connection, the no-internet notice is cleared and a delayed task reloads
                // the screen; without one, the notice is shown and the indicator is stopped at
                // once.
                if(InternetConnection.checkConnection(activity)) {
                    ((HomeActivity) activity).internetConnection.dismissNoInternet();
                    // After two seconds, the indicator is stopped if it is still running, and the
                    // host rebuilds this screen, which fetches prices again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            ((HomeActivity) activity).switchToNewInstall();
                        }
                    }, 2000);
                }
                else {
                    ((HomeActivity) activity).internetConnection.showNoInternet();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
        // The profile prefill runs one second later; if no profile is stored, the station spinner
        // keeps no adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject profile = SharedPrefManager.getInstance(activity).getProfile();
                if (profile != null) {
                    setData(profile);
                }
            }
        },1000);


        return view;
    }

    /**
     * Fills the first phone field and gives the station spinner a single label taken from the
     * profile. The matching id is appended to station_ids, so position 0 maps to that id. The
     * station spinner's id matches neither case in onItemSelected, so selecting it leaves the
     * charge unchanged.
     */
    public void setData(JSONObject data){
        et_number1.setText(data.optString("number1"));
        ArrayList<String> station = new ArrayList<String>();
        station.add(data.optString("station_name"));
        station_ids.add(data.optString("station"));
        ArrayAdapter<String> stations =new ArrayAdapter<>(activity,android.R.layout.simple_spinner_dropdown_item,station);
        sp_station_name.setAdapter(stations);
        sp_station_name.setSelection(0,true);
    }


    /**
     * Posts the encoded user id. On success, it rebuilds the type spinner and cost_list from the
     * result array, index by index, and shows the first entry's price as the current cylinder
     * cost.
     */
    private void get_cylinderType(final String user_id) {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://lpg-service.example/Home/get_cost", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    ArrayList<String> type = new ArrayList<String>();
                    cost_list= new ArrayList<String>();
                    for (int i=0;i<jsonArray.length();i++){
                        // Each element is read as a string and parsed again, which accepts both
                        // nested JSON objects and JSON-encoded strings.
                        JSONObject category= new JSONObject(jsonArray.getString(i));
                        type.add(category.getString("category_type"));
                        cost_list.add(category.getString("cost"));
                        // Only the first category seeds the shown cost, which matches the
                        // spinner's default position 0.
                        if (i==0){
                            tv_cylinder_cost.setText(category.getString("cost"));
                            cylinder_cost=Double.parseDouble(category.getString("cost"));
                        }
                    }
                    ArrayAdapter<String> typeAdapter =new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_activated_1,type);
                    spinner_type.setAdapter(typeAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper_Methods.toaster(activity, activity.getString(R.string.error_something_wrong));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each failure hides the progress dialog and shows a titled warning chosen by the
                // error's Volley subclass; the checks run top to bottom, so the first matching
                // type decides the message.
                Helper_Methods.hideDialog();
                Log.e(TAG, "onErrorResponse: ",error );
                if(error instanceof NetworkError) {
                    Helper_Methods.warnUser(activity,"Network Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof ServerError) {
                    Helper_Methods.warnUser(activity,"Server Error","The server could not be found... Please try again after some time!!");
                }
                else if(error instanceof ParseError) {
                    Helper_Methods.warnUser(activity,"Parse Error","Parsing error... Please try again after some time!!");
                }
                else if(error instanceof AuthFailureError) {
                    Helper_Methods.warnUser(activity,"Auth Failure Error","Authentication Error... Please try again after some time!!");
                }
                else if(error instanceof NoConnectionError) {
                    Helper_Methods.warnUser(activity,"No Connection Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof TimeoutError) {
                    Helper_Methods.warnUser(activity,"Timeout Error","Connection Timed out... Please check your internet connection!!");
                }
                else {
                    Helper_Methods.warnUser(activity,"Unknown Error","Something went wrong... Please try again after some time!!");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // The user id goes out as Base64 of its UTF-8 bytes under the key userData. Every
                // Java platform supports UTF-8, and the DEFAULT flag adds a line break to the
                // encoded text.
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String  base64_user_id = Base64.encodeToString(data, Base64.DEFAULT);
                Map<String,String> dataInput=new HashMap<>();
                dataInput.put("userData",base64_user_id);
                return dataInput;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the encoded user id. When the error flag is false, it shows the returned fee and
     * stores it in insta_fee; otherwise it toasts the server message. In every parsed or unparsed
     * case, it then hides the dialog and recomputes the charge.
     */
    private void getInstallFees(final String user_id) {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://lpg-service.example/Home/get_install_fee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean err=jsonObject.getBoolean("error");
                    if(!err) {
                        String fees = jsonObject.getString("result");
                        // An empty fee leaves insta_fee at its previous value, which is 0 on a
                        // freshly built view.
                        if (fees != null && !fees.isEmpty()) {
                            tv_installFee.setText(fees);
                            insta_fee = Double.parseDouble(fees);
                        }
                    }
                    else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    Helper_Methods.hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helper_Methods.hideDialog();
                }
                // Assumes one cylinder, matching the count spinner's first entry, and rounds up.
                // Example: price 850.5 and fee 150 give 1001. If the cost response has not arrived
                // yet, cylinder_cost is still 0.
                total_cost=Math.ceil((1*(cylinder_cost+insta_fee)));
                // The %.0f format shows no decimals, while total_cost keeps its full value for the
                // booking post.
                et_final_cost.setText(String.format(Locale.getDefault(),"Final Charge is %s %.0f",activity.getString(R.string.rupee),total_cost));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper_Methods.hideDialog();
                Log.e(TAG, "onErrorResponse: ",error );
                if(error instanceof NetworkError) {
                    Helper_Methods.warnUser(activity,"Network Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof ServerError) {
                    Helper_Methods.warnUser(activity,"Server Error","The server could not be found... Please try again after some time!!");
                }
                else if(error instanceof ParseError) {
                    Helper_Methods.warnUser(activity,"Parse Error","Parsing error... Please try again after some time!!");
                }
                else if(error instanceof AuthFailureError) {
                    Helper_Methods.warnUser(activity,"Auth Failure Error","Authentication Error... Please try again after some time!!");
                }
                else if(error instanceof NoConnectionError) {
                    Helper_Methods.warnUser(activity,"No Connection Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof TimeoutError) {
                    Helper_Methods.warnUser(activity,"Timeout Error","Connection Timed out... Please check your internet connection!!");
                }
                else {
                    Helper_Methods.warnUser(activity,"Unknown Error","Something went wrong... Please try again after some time!!");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                byte[] data = new byte[0];
                try {
                    data = user_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String  base64_user_id = Base64.encodeToString(data, Base64.DEFAULT);
                Map<String,String> dataInput=new HashMap<>();
                dataInput.put("userData",base64_user_id);
                return dataInput;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Builds a station list headed by a "Select Area" label and fills station_ids from
     * Helper_Variables.allStations. When that array is null, it returns without touching the
     * spinner. Entries that fail to parse are skipped for both the labels and the ids.
     */
    private void set_stations() {
        JSONArray allStation=Helper_Variables.allStations;
        ArrayList<String> station=new ArrayList<>();
        station.add("Select Area");
        if(allStation==null){
            return;
        }
        for (int i=0;i<allStation.length();i++){
            try {
                JSONObject jsonObject = new JSONObject(allStation.optString(i));
                station.add(jsonObject.optString("station_name"));
                station_ids.add(jsonObject.optString("id"));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter needs a context, so it is set only when activity is known.
        if(activity!=null){
            ArrayAdapter<String> stations =new ArrayAdapter<>(activity,android.R.layout.simple_list_item_activated_1,station);
            sp_station_name.setAdapter(stations);
        }

    }

    /**
     * Recomputes the total as (cylinder price + install fee) times the selected count; picking a
     * type first loads that type's price from cost_list at the same position. Example: price 850,
     * fee 150 and count 3 give 3000. Selections on the station spinner match no case and are
     * ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner=(Spinner)adapterView;
        String cylinder_count;

        switch(spinner.getId()) {
            case R.id.type:
                tv_cylinder_cost.setText(cost_list.get(i));
                cylinder_cost=Double.parseDouble(cost_list.get(i));
                // Reads the count spinner's current label rather than the event position, because
                // the event here belongs to the type spinner.
                cylinder_count = spinner_numb_cylinder.getSelectedItem().toString();
                total_cost = (cylinder_cost + insta_fee)*Double.parseDouble(cylinder_count);
                et_final_cost.setText(String.format(Locale.getDefault(),"Final Charge is %s %.0f",getString(R.string.rupee),total_cost));
                break;
            case R.id.number:
                cylinder_count = spinner_numb_cylinder.getSelectedItem().toString();
                total_cost = (cylinder_cost + insta_fee)*Double.parseDouble(cylinder_count);
                et_final_cost.setText(String.format(Locale.getDefault(),"Final Charge is %s %.0f",getString(R.string.rupee),total_cost));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The install button is the only view routed here. The connection check runs before the
     * confirm dialog, and the booking is sent only from the positive button.
     */
    @Override
    public void onClick(View view) {
        if(InternetConnection.checkConnection(activity))
        {
            ((HomeActivity)activity).internetConnection.dismissNoInternet();
            AlertDialog.Builder ad=new AlertDialog.Builder(activity);
            ad.setTitle("Confirm new Install")
                    .setIcon(R.drawable.ic_siren)
                    .setMessage("\nConfirm your order for new install?")
                    .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cylinder_new_install();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
        else {
            ((HomeActivity)activity).internetConnection.showNoInternet();
        }
    }

    /**
     * Posts the order with the station id at the selected spinner position and the form values as
     * they stand. On success, it toasts the message and has the host reload this screen, which
     * clears the form; on a server-reported error, it only shows the message.
     */
    private void cylinder_new_install() {
        // The station id is resolved now, before queuing, whereas the other values are read later,
        // when Volley calls getParams to build the body.
        final String station =station_ids.get(sp_station_name.getSelectedItemPosition());
        StringRequest request = new StringRequest(Request.Method.POST, "https://lpg-service.example/Client/book_cylinder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean err = jsonObject.getBoolean("error");
                    if (!err) {
                        Toast.makeText(activity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        ((HomeActivity)activity).switchToNewInstall();
                    }
                    else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper_Methods.hideDialog();
                Log.e(TAG, "onErrorResponse: ",error );
                if(error instanceof NetworkError) {
                    Helper_Methods.warnUser(activity,"Network Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof ServerError) {
                    Helper_Methods.warnUser(activity,"Server Error","The server could not be found... Please try again after some time!!");
                }
                else if(error instanceof ParseError) {
                    Helper_Methods.warnUser(activity,"Parse Error","Parsing error... Please try again after some time!!");
                }
                else if(error instanceof AuthFailureError) {
                    Helper_Methods.warnUser(activity,"Auth Failure Error","Authentication Error... Please try again after some time!!");
                }
                else if(error instanceof NoConnectionError) {
                    Helper_Methods.warnUser(activity,"No Connection Error","Cannot connect to Internet... Please check your connection!!");
                }
                else if(error instanceof TimeoutError) {
                    Helper_Methods.warnUser(activity,"Timeout Error","Connection Timed out... Please check your internet connection!!");
                }
                else {
                    Helper_Methods.warnUser(activity,"Unknown Error","Something went wrong... Please try again after some time!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("new_install","yes");
                data.put("station",station);
                // Sends the unrounded total by string concatenation, for example 3000.0, while the
                // price and fee are sent as the text shown in the form.
                data.put("total_cost",total_cost+"");
                data.put("phone",et_number1.getText().toString());
                data.put("address",et_address.getText().toString());
                data.put("client_id",String.valueOf(userData.getId()));
                data.put("cylinder_cost",tv_cylinder_cost.getText().toString());
                data.put("installation_cost",tv_installFee.getText().toString());
                // Type and count are sent as the spinners' selected labels, so the server receives
                // the same text the user saw.
                data.put("cylinder_type",spinner_type.getSelectedItem().toString());
                data.put("no_cylinder",spinner_numb_cylinder.getSelectedItem().toString());
                return data;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException when the host lacks the listener, so mListener is non-null from
     * attach until detach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared so that the fragment no longer references the detached host.
        mListener = null;
    }

    /**
     * Callback the host activity must implement; onButtonPressed forwards a Uri through it when a
     * listener is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
