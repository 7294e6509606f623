/*
 * Shows the stored user's transactions as a list fetched from a backend, and lets the user settle
 * an outstanding balance by picking a delivery person. When the view is created, the user id from
 * SharedPrefManager is posted, and each element of the JSON array reply becomes a HistoryData row
 * shown by the inner adapter. A row with a non-zero balance opens a dialog whose confirmation
 * posts a payment request and then calls the host HomeActivity's switchToHistory. Pull-to-refresh
 * also ends in switchToHistory. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package in.pelterix.gasapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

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

import in.pelterix.gasapp.HomeActivity;
import in.pelterix.gasapp.R;
import in.pelterix.gasapp.models.DeliveryMenData;
import in.pelterix.gasapp.models.HistoryData;
import in.pelterix.gasapp.models.UserData;
import in.pelterix.gasapp.utilities.CustomSwipeToRefresh;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.Helper_Variables;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.MyDividerItemDecoration;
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
 * Holds the list and refresh views made in onCreateView; the scroll and refresh listeners and the
 * Volley callbacks all write into them later.
 */
public class History extends Fragment {
    private static final String TAG = "History ";

    /**
     * Both views are assigned in onCreateView and read afterwards by the scroll listener, the
     * refresh listener and the request callback.
     */
    private RecyclerView historyList;
    private CustomSwipeToRefresh swipeRefresh;

    /**
     * Read from SharedPrefManager each time the view is created; its id is the only input to
     * get_history.
     */
    private UserData userData;
    /**
     * Captured in onCreate and used as the Context for requests, dialogs and toasts. It is also
     * cast to HomeActivity for the connection banner and switchToHistory, so the host must be a
     * HomeActivity.
     */
    private Activity activity;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host and cleared in onDetach; onButtonPressed forwards only while
     * it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public History() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment History.
     */
    public static History newInstance(String param1, String param2) {
        History fragment = new History();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments go through a Bundle so they survive the framework recreating the fragment with
        // the empty constructor; onCreate reads them back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments are set when the fragment is built with the plain constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Must be set before onCreateView, which passes it to the divider, the layout manager and
        // SharedPrefManager.
        activity = getActivity();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The refresh spinner cycles through these four colours while it turns.
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_purple);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);

        historyList = view.findViewById(R.id.historyList);
        // Item changes never resize the RecyclerView itself, so it can skip re-measuring when the
        // adapter is updated.
        historyList.setHasFixedSize(true);
        historyList.setNestedScrollingEnabled(false);
        historyList.setItemAnimator(new DefaultItemAnimator());
        // vertical divider list
        historyList.addItemDecoration(new MyDividerItemDecoration(activity, LinearLayout.VERTICAL, 0));
        // A one-column grid lays the rows out as a plain vertical list.
        historyList.setLayoutManager(new GridLayoutManager(activity, 1));
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is the top edge of the first attached child. Zero or more means the list is
                // at its very top. A top of -30 pixels means the list is scrolled into its first
                // visible row, which disables pull-to-refresh so a downward drag scrolls the list
                // instead. An empty list counts as being at the top.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // getUserData must return a non-null value here, or reading its id fails.
        userData = SharedPrefManager.getInstance(activity).getUserData();
        // The history is fetched every time the view is created; the fragment keeps no cached
        // copy.
        get_history(String.valueOf(userData.getId()));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a connection, the spinner keeps turning for 2000 ms and then the host's
                // switchToHistory is called. The refresh path never calls get_history directly.
                if (InternetConnection.checkConnection(activity)) {
                    ((HomeActivity) activity).internetConnection.dismissNoInternet();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check skips a redundant call when the spinner already stopped
                            // during the delay.
                            if (swipeRefresh.isRefreshing())
                                swipeRefresh.setRefreshing(false);
                            ((HomeActivity) activity).switchToHistory();
                        }
                    }, 2000);
                } else {
                    ((HomeActivity) activity).internetConnection.showNoInternet();
                    // Offline, the spinner is stopped at once so it does not keep turning with
                    // nothing to wait for.
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                }
            }
        });
        return view;
    }

    /**
     * Fetches the transactions for the given user id and installs a fresh adapter holding them.
     * The id is UTF-8 encoded and then Base64 encoded. It is sent twice: as the client_id query
     * parameter and as the userData form field from getParams.
     */
    private void get_history(final String user_id) {
        // The empty array stays as the fallback if UTF-8 were unsupported, which would send an
        // empty encoded id.
        byte[] user_id_64 = new byte[0];
        try {
            user_id_64 = user_id.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64_user_id = Base64.encodeToString(user_id_64, Base64.DEFAULT);
        // Each listener below hides this dialog again: on success, on a JSON parse failure and on
        // a network error.
        Helper_Methods.showDialog(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/Transactions/get_transaction?client_id=" + base64_user_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // A new list is built for each response, so a reload replaces the rows instead
                    // of appending to the old ones.
                    ArrayList<HistoryData> recyclerData = new ArrayList<>();

                    // The reply must be a top-level JSON array; anything else throws JSONException
                    // and ends in the toast below.
                    JSONArray jsonArray = new JSONArray(response);
                    System.out.println("hist response: " + response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HistoryData historyData = new HistoryData();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        String total_cost = jsonObject.optString("total_cost");
                        // The text "null" is stored as "0" so that the adapter's Double.valueOf
                        // can parse it.
                        historyData.setTotal_cost(total_cost.equals("null") ? "0" : total_cost);

                        String installation_cost = jsonObject.optString("installation_cost");
                        // The service label depends only on whether installation_cost is the text
                        // "null". That value means refill, and any other value means install. The
                        // raw value is still kept by setInstallation_cost below.
                        historyData.setService(installation_cost.equals("null") ? "refill" : "install");

                        String received_amount = jsonObject.optString("received");
                        historyData.setReceived_amount(received_amount.equals("null") ? "0" : received_amount);

                        // Balance is total minus received, with each "null" counted as 0,
                        // formatted with no decimals in the default locale. Total "1200" and
                        // received "800" give "400"; received "null" gives "1200". Double.valueOf
                        // throws NumberFormatException on any other non-numeric text.
                        String balanceAmount = String.format(Locale.getDefault(), "%.0f", ((total_cost.equals("null") ? 0.0 : Double.valueOf(total_cost)) - (received_amount.equals("null") ? 0.0 : Double.valueOf(received_amount))));
                        historyData.setBalanceAmount(balanceAmount);

                        // The remaining fields are copied as given; optString returns empty text
                        // for an absent key rather than failing.
                        historyData.setCylinder_type(jsonObject.optString("cylinder_type"));
                        historyData.setDate_created(jsonObject.optString("date_created"));
                        historyData.setNo_cylinder(jsonObject.optString("no_cylinder"));
                        historyData.setClient_id(jsonObject.optString("client_id"));
                        historyData.setPayStatus(jsonObject.optString("status"));
                        historyData.setAddress(jsonObject.optString("address"));
                        historyData.setCompany(jsonObject.optString("company"));
                        historyData.setId(jsonObject.optString("id"));
                        historyData.setInstallation_cost(installation_cost);

                        recyclerData.add(historyData);
                    }
                    // A new adapter replaces any earlier one each time, so the rows and their
                    // numbering come from this response alone.
                    historyList.setAdapter(new HistoryDataAdapter(activity, recyclerData));
                    historyList.getAdapter().notifyDataSetChanged();
                    Helper_Methods.hideDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply hides the progress dialog before the generic error toast
                    // is shown.
                    Helper_Methods.hideDialog();
                    // Failed... Handling error locally.
                    Helper_Methods.toaster(activity, activity.getString(R.string.error_something_wrong));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed before any warning appears.
                Helper_Methods.hideDialog();
                Log.e(TAG, "onErrorResponse: ", error);
                // The first instanceof that matches picks the title and message. An error whose
                // type extends one tested earlier takes that earlier branch.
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
            // Volley calls this to build the POST form body. It repeats the same UTF-8 and Base64
            // encoding, so the server receives the id both in the query and in the body.
            @Override
            protected Map<String, String> getParams() {
                byte[] user_id_64 = new byte[0];
                try {
                    user_id_64 = user_id.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String base64_user_id = Base64.encodeToString(user_id_64, Base64.DEFAULT);
                Map<String, String> params = new HashMap<>();
                params.put("userData", base64_user_id);
                return params;
            }
        };
        // The request is queued on the shared VolleySingleton queue. Volley delivers the callbacks
        // later on the main thread, after this method has returned.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Forwards to the host only while attached, since mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once, rather than
        // failing later in onButtonPressed.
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
        // Dropped so the detached fragment keeps no reference to its former host.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds HistoryData rows to recycler_history_list items and owns the pay flow: a row with a
     * balance opens payNow, and confirming there calls sendRequest. As an inner class it uses the
     * fragment's getString and getResources.
     */
    public class HistoryDataAdapter extends RecyclerView.Adapter<HistoryDataAdapter.ViewHolder> {

        /**
         * Spinner entries for the pay dialog. payNow refills this list from
         * Helper_Variables.deliveryMenData each time it runs, and one list is shared by all rows.
         */
        private ArrayList<DeliveryMenData> deliveryList;
        /**
         * Its order sets the serial numbers shown, and getItemCount reads its size.
         */
        private ArrayList<HistoryData> recyclerData;
        private Activity activity;
        private boolean hasError;

        HistoryDataAdapter(final Activity activity, ArrayList<HistoryData> recyclerData) {
            this.deliveryList = new ArrayList<>();
            this.activity = activity;
            this.recyclerData = recyclerData;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View recyclerViewItem = layoutInflater.inflate(R.layout.recycler_history_list, parent, false);
            return new ViewHolder(recyclerViewItem);
        }

        @Override
        public int getItemCount() {
            return recyclerData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Declared final so the click listener below pays for this row's data, not for
            // whatever the holder shows after it is recycled.
            final HistoryData data = recyclerData.get(position);

            holder.txtService.setText(data.getService());
            holder.txtCompany.setText(data.getCompany());
            holder.txtAddress.setText(data.getAddress());
            holder.txtDate.setText(data.getDate_created());
            // The serial is 1-based from the adapter position, so the third row shows 3.
            holder.txtSerial.setText(String.valueOf(position + 1));
            // Shows the cylinder type, then " x ", then the count, for example a count of "2"
            // reads "<type> x 2".
            holder.txtCylinder.setText(String.format("%s x %s", data.getCylinder_type(), data.getNo_cylinder()));

            // Each amount is parsed back to a double and shown rounded to whole units after the
            // rupee string resource. Every stored value must be numeric, which the "null" to "0"
            // mapping in get_history supplies.
            holder.txtCost.setText(String.format(Locale.getDefault(), "%s %.0f", getString(R.string.rupee), Double.valueOf(data.getTotal_cost())));
            holder.txtBalance.setText(String.format(Locale.getDefault(), "%s %.0f", getString(R.string.rupee), Double.valueOf(data.getBalanceAmount())));
            holder.txtReceived.setText(String.format(Locale.getDefault(), "%s %.0f", getString(R.string.rupee), Double.valueOf(data.getReceived_amount())));
            Log.e("Tag HISTORY DATA: ", "Total Cost = " + data.getTotal_cost() +
                    " Balance Amount = " + data.getBalanceAmount());

            // The listener is set for every row first and then removed in the paid branch. Holders
            // are recycled, so each branch below sets every property it touches, and no row keeps
            // another row's paid or pending look.
            holder.txtPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetConnection.checkConnection(activity)) {
                        ((HomeActivity) activity).internetConnection.dismissNoInternet();
                        payNow(data);
                    } else {
                        ((HomeActivity) activity).internetConnection.showNoInternet();
                    }
                }
            });
            // An exact comparison works because the balance text has no decimals, so "0" and "-0"
            // are the paid cases. A negative balance such as "-50" still counts as pending.
            if (Double.valueOf(data.getBalanceAmount()) == 0) {
                holder.txtPayNow.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.txtPay.setVisibility(View.INVISIBLE);
                holder.txtPayNow.setOnClickListener(null);
                holder.txtPayNow.setBackground(null);
                holder.txtPayNow.setText("PAID");
            } else {
                holder.txtPay.setVisibility(View.VISIBLE);
                holder.txtPayNow.setTextColor(Color.WHITE);
                holder.txtPayNow.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                holder.txtPayNow.setText("PAY NOW");
                holder.txtPay.setText("(pending)");
            }

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        /**
         * Opens a dialog that cannot be cancelled, showing the row's balance and a searchable list
         * of delivery men. Only a tap on the heading or a valid confirm closes it, and the confirm
         * hands the row to sendRequest.
         */
        private void payNow(final HistoryData data) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            // Alpha 200 out of 255 makes the white window background mostly opaque.
            colorDrawable.setAlpha(200);

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_pay_delivery);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setCancelable(false);

            TextView dlgHead = dialog.findViewById(R.id.dlgHead);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            TextView txtBalance = dialog.findViewById(R.id.txtBalance);
            TextView txtTotalCost = dialog.findViewById(R.id.txtTotalCost);
            final SearchableSpinner spDeliveryGuy = dialog.findViewById(R.id.spDeliveryGuy);
            spDeliveryGuy.setTitle("Select Delivery Guy");
            // The amount shown is the balance, not the total cost.
            txtTotalCost.setText(String.format("Amount to be paid: %s (INR)", data.getBalanceAmount()));

            JSONArray deliveryMenData = Helper_Variables.deliveryMenData;
            // Without the shared delivery list, the spinner gets no adapter. The confirm handler
            // then reads a null item and sends nothing.
            if (deliveryMenData!=null){
                deliveryList.clear();
                // Index 0 is a placeholder with id "0", and the confirm handler rejects it by its
                // position.
                deliveryList.add(new DeliveryMenData("0", "select a option", "0"));
                for (int i = 0; i < deliveryMenData.length(); i++) {
                    JSONObject jsonObject = deliveryMenData.optJSONObject(i);
                    // Each entry carries men_id, a label of the name followed by number1 in
                    // parentheses, and the station. ArrayAdapter displays each item through its
                    // toString.
                    deliveryList.add(new DeliveryMenData(jsonObject.optString("men_id"), String.format("%s (%s)", jsonObject.optString("name"), jsonObject.optString("number1")), jsonObject.optString("station")));
                }
                ArrayAdapter<DeliveryMenData> deliveryMenAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, deliveryList);
                spDeliveryGuy.setAdapter(deliveryMenAdapter);
            }

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the placeholder, so this shows a required-field error and
                    // leaves the dialog open.
                    if (spDeliveryGuy.getSelectedItemPosition() == 0) {
                        Helper_Methods.setSpinnerError(spDeliveryGuy, getString(R.string.error_field_required));
                    } else {
                        if (!hasError) {
                            // The selected entry supplies the men_id, which is paired with the
                            // row's id, total cost and balance.
                            DeliveryMenData deliveryMenData = (DeliveryMenData) spDeliveryGuy.getItemAtPosition(spDeliveryGuy.getSelectedItemPosition());
                            if (deliveryMenData != null){
                                // The balance is passed as the received argument, so the
                                // outstanding amount is posted as the amount received. The dialog
                                // closes right away, before the request finishes.
                                sendRequest(data.getId(), deliveryMenData.getMen_id(), data.getTotal_cost(), data.getBalanceAmount());
                                dialog.dismiss();
                            }
                        }
                    }
                }
            });
            dlgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Posts a payment confirmation with the form fields id, received, total_cost and
         * delMan_id. Any successful reply calls the host's switchToHistory, and failures show the
         * same typed warnings as get_history.
         */
        private void sendRequest(final String txn_id, final String delivery_id, final String total_cost, final String received) {
            System.out.println("sendRequest");
            System.out.println(delivery_id);
            System.out.println(total_cost);
            System.out.println(received);
            System.out.println(txn_id);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/Transactions/paymentCnf",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("txn response: "+response);
                            ((HomeActivity)activity).switchToHistory();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Helper_Methods.hideDialog();
                    Log.e(TAG, "onErrorResponse: ", error);
                    // The first matching error type picks the warning, in the same order as in
                    // get_history.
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
            // Values are sent exactly as the HistoryData strings hold them, so a balance of "400"
            // is posted as received.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", txn_id);
                params.put("received", received);
                params.put("total_cost", total_cost);
                params.put("delMan_id", delivery_id);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

        /**
         * Looks up each row's views once, when the item is inflated, so binding a recycled row
         * needs no findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtReceived;
            TextView txtCylinder;
            TextView txtBalance;
            TextView txtCompany;
            TextView txtAddress;
            TextView txtStatus;
            TableLayout parentLayout;
            TextView txtService;
            TextView txtPayNow;
            TextView txtDate;
            TextView txtCost;
            TextView txtPay;
            TextView txtSerial;

            ViewHolder(View view) {
                super(view);

                parentLayout = view.findViewById(R.id.parentLayout);
                txtReceived = view.findViewById(R.id.txtReceived);
                txtCylinder = view.findViewById(R.id.txtCylinder);
                txtBalance = view.findViewById(R.id.txtBalance);
                txtCompany = view.findViewById(R.id.txtCompany);
                txtAddress = view.findViewById(R.id.txtAddress);
                txtService = view.findViewById(R.id.txtService);
                txtPayNow = view.findViewById(R.id.txtPayNow);
                txtStatus = view.findViewById(R.id.txtStatus);
                txtSerial = view.findViewById(R.id.txtSerial);
                txtCost = view.findViewById(R.id.txtCost);
                txtDate = view.findViewById(R.id.txtDate);
                txtPay = view.findViewById(R.id.txtPay);
            }
        }
    }

}
