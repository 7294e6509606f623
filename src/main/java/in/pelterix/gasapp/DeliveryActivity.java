/*
 * Shows a delivery person's payment transactions in a pull-to-refresh list and lets them confirm
 * or reject the pending ones. Loading takes two chained POST requests. getDelivery_menInfo sends
 * the stored delivery id and gets back a men_id. getTransactions then sends that men_id and
 * rebuilds the list from the JSON array it receives. The inner adapter picks a pending or done row
 * layout from each transaction's two status fields. Pending rows carry confirm and reject buttons,
 * and each one posts its own request and, on success, reruns the two-step load without the loader
 * dialog. The fields delvId, menId and internetConnection are shared by the activity and the
 * adapter, and a back press only exits when repeated within two seconds.
 */
package in.pelterix.gasapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import in.pelterix.gasapp.models.DeliveryMenData;
import in.pelterix.gasapp.models.DeliveryTransaction;
import in.pelterix.gasapp.utilities.CustomSwipeToRefresh;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.MyDividerItemDecoration;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends AppCompatActivity {
    /**
     * Log tag used by every Volley error handler in this class and its adapter.
     */
    private static final String TAG = "DeliveryActivity ";
    /**
     * Same object as this, kept so anonymous listeners and the adapter can use the activity as a
     * Context without qualifying this.
     */
    private Activity activity;
    private CustomSwipeToRefresh swipeRefresh;
    private RecyclerView transactList;
    /**
     * Created in onCreate and used both by the refresh listener and by the adapter's buttons to
     * show or hide the no-internet indicator.
     */
    public InternetConnection internetConnection;
    /**
     * delvId comes from the stored user data and starts every load. menId starts empty and is only
     * filled once the first request of a load succeeds.
     */
    private String menId = "", delvId;
    /**
     * Armed by the first back press and cleared two seconds later by a delayed Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check runs before super.onCreate. A user who is not logged in is sent to
        // MainActivity through Helper_Methods.intentActivity.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            Helper_Methods.intentActivity(this, MainActivity.class, true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        // Assigned after setContentView, so anything that reads activity during onCreate must come
        // after this line.
        activity = this;

        internetConnection = new InternetConnection(activity);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The refresh spinner cycles through these four colours while it is visible.
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_purple);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);

        // transactions list
        transactList = findViewById(R.id.transactList);
        transactList.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass its scroll to an enclosing scrolling
        // parent.
        transactList.setNestedScrollingEnabled(false);

        transactList.setItemAnimator(new DefaultItemAnimator());
        transactList.addItemDecoration(new MyDividerItemDecoration(activity, LinearLayout.VERTICAL, 0));

        // A GridLayoutManager with a span count of 1 lays rows out as a single vertical column.
        transactList.setLayoutManager(new GridLayoutManager(activity, 1));

        // Keeps the swipe gesture from firing in the middle of the list, so pulling down while
        // scrolled scrolls the list instead of reloading.
        transactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only allow pull-to-refresh while the list is scrolled to the top
                int topRowVerticalPosition;
                // An empty or missing list counts as being at the top, so refresh stays enabled
                // and an empty screen can still be reloaded.
                if (recyclerView == null || recyclerView.getChildCount() == 0) {
                    topRowVerticalPosition = 0;
                } else {
                    // The top of the first attached child goes negative once it is scrolled past
                    // the top edge. For example, a first row pushed up by 30px gives -30, which
                    // disables refresh.
                    topRowVerticalPosition = recyclerView.getChildAt(0).getTop();
                }
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The stored delivery-man id is turned into a string once and reused by every later load,
        // including reloads after confirm or reject.
        delvId = String.valueOf(SharedPrefManager.getInstance(activity).getUserData().getDelMen_id());

        // The first load shows the loader dialog; getTransactions shows it once the first request
        // has succeeded.
        getDelivery_menInfo(delvId, true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Connectivity is checked before anything is queued, so going offline never starts
                // a request.
                if (InternetConnection.checkConnection(activity)) {
                    internetConnection.dismissNoInternet();

                    // After a two second delay the spinner is stopped and a full two-step load
                    // runs with the loader dialog, so the dialog replaces the spinner as the
                    // progress sign.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stop the refreshing indicator
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            getDelivery_menInfo(delvId, true);
                        }
                    }, 2000);
                } else {
                    // Offline, the indicator is shown and the spinner is stopped at once so the
                    // gesture does not stay stuck in its refreshing state.
                    internetConnection.showNoInternet();
                    // Stop the refreshing indicator
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });

    }

    /**
     * First step of a load: posts user_id and expects a JSON object whose boolean "error" is false
     * and whose "result" object holds "men_id". On success it passes the men_id and show_loader to
     * getTransactions. This step shows no dialog itself.
     */
    private void getDelivery_menInfo(String user_id, boolean show_loader) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/Delivery/get_deliveyMen_id",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Prints the raw body to standard output.
                            System.out.println("delivery response: " + response);
                            JSONObject jo = new JSONObject(response);
                            // getBoolean throws JSONException if "error" is missing or not a
                            // boolean, and that lands in the catch below.
                            if (!jo.getBoolean("error")) {
                                JSONObject detailsObj = jo.getJSONObject("result");
                                // The men_id is stored in the field and also passed straight to
                                // the second request.
                                menId = detailsObj.getString("men_id");


                                getTransactions(menId, show_loader);
                            } else {
                                // When "error" is true, the server's "message" text is shown as a
                                // toast and the list is left as it was.
                                Toast.makeText(activity, jo.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only printed. The user gets no message and the
                            // transaction request is never sent.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loader is dismissed on any failure, whether or not this load showed
                        // it.
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: ", error);
                        // The first matching instanceof test picks the title and message for
                        // warnUser. Any error type not listed falls through to the "Unknown Error"
                        // dialog.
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // Requests go on the app-wide Volley queue, which delivers both listeners on the main
        // thread, so they can touch views directly.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Second step of a load: posts delMan_id and expects a top-level JSON array with one object
     * per transaction, then swaps in a new adapter built from it.
     */
    private void getTransactions(String delv_men_id, boolean show_loader) {
        // The dialog is shown only when asked, but both the success and the failure paths call
        // hideDialog.
        if (show_loader) {
            Helper_Methods.showDialog(activity);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/Transactions/del_paymentCnf",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("delivery response: " + response);

                            ArrayList<DeliveryTransaction> trans_array = new ArrayList<>();

                            // An empty array gives an empty list and an empty screen. A body that
                            // is a JSON object instead of an array throws here and is handled by
                            // the catch.
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                DeliveryTransaction trans_data = new DeliveryTransaction();
                                JSONObject transObj = array.optJSONObject(i);
                                // Every key read below is required. A single element missing one
                                // makes getString throw, and the whole response is dropped, not
                                // only that row.
                                trans_data.setId(transObj.getString("row_id"));
                                trans_data.setTranc_id(transObj.getString("tranc_id"));
                                trans_data.setDelMan_id(transObj.getString("delMan_id"));
                                trans_data.setStatus(transObj.getString("status"));
                                trans_data.setStatus1(transObj.getString("status1"));
                                // The server field names differ from the model's: "company"
                                // becomes the client name, "date_created" the delivery date and
                                // "created_date" the payment date.
                                trans_data.setClient_name(transObj.getString("company"));
                                trans_data.setDel_date(transObj.getString("date_created"));
                                trans_data.setPay_date(transObj.getString("created_date"));
                                trans_data.setPay_receive(transObj.getString("amt_received"));

                                trans_array.add(trans_data);
                            }

                            // Each load builds a fresh adapter, so the rows always match the
                            // latest response as a whole, with serial numbers starting again from
                            // 1.
                            transactList.setAdapter(new TransactionsAdapter(activity, trans_array));
                            transactList.getAdapter().notifyDataSetChanged();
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
                    public void onErrorResponse(VolleyError error) {
                        // Same error-to-dialog mapping as in getDelivery_menInfo.
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: ", error);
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The value here is the men_id resolved by the first request, not the stored
                // delvId.
                params.put("delMan_id", delv_men_id);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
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
     * Reuses the shared main menu but hides its profile entry on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_profile);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout asks for confirmation first. Proceeding calls logout on a new SharedPrefManager;
        // the negative button just closes the dialog.
        if (item.getItemId() == R.id.action_logout) {
            new AlertDialog.Builder(activity)

                    .setTitle(R.string.logout)
                    .setIcon(R.drawable.ic_siren)
                    .setMessage(R.string.want_to_logout)
                    .setPositiveButton(activity.getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
        }
        // Every item, logout included, is also handed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window closes this activity and every activity below it in the
        // same task.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        // The first press only arms the flag and shows a hint toast; nothing closes.
        this.doubleBackToExitPressedOnce = true;
        Helper_Methods.toaster(this, "Press BACK again to close the app.");

        // The flag is cleared two seconds after arming. For example, presses at 0s and 1.5s exit,
        // while presses at 0s and 2.5s just re-arm the flag and show the hint again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * A non-static inner class, so the button handlers can use the outer activity's
     * getDelivery_menInfo, delvId, internetConnection and getString to reload after an action.
     */
    public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        private int PENDING = 0, DONE = 1;
        private ArrayList<DeliveryTransaction> recyclerData;
        private ArrayList<DeliveryMenData> deliveryList = new ArrayList<>();
        /**
         * Shadows the outer activity field. Code inside the adapter that uses activity gets the
         * instance passed to the constructor.
         */
        private Activity activity;


        /**
         * The list reference is kept as given. Row count and contents are read from it on every
         * bind.
         */
        TransactionsAdapter(Activity activity, ArrayList<DeliveryTransaction> recyclerData) {
            this.activity = activity;
            this.recyclerData = recyclerData;
        }

        @Override
        public int getItemCount() {
            return recyclerData.size();
        }

        /**
         * Pending-row holder. It also finds the confirm and reject buttons, which exist only in
         * the pending layout.
         */
        class ViewHolder_Pending extends RecyclerView.ViewHolder {
            TextView txtTxnId, txtSerial, txtPayStatus, txtCli_name, txtDel_date, txtpay_date, txtpay_received;
            LinearLayout parentLayout;
            ImageButton btnConfirm, btnReject;

            ViewHolder_Pending(View itemView) {
                super(itemView);

                parentLayout = itemView.findViewById(R.id.parentLayout);
                btnConfirm = itemView.findViewById(R.id.btnConfirm);
                btnReject = itemView.findViewById(R.id.btnReject);
                txtSerial = itemView.findViewById(R.id.txtSerial);
                txtPayStatus = itemView.findViewById(R.id.txtPayStatus);
                txtCli_name = itemView.findViewById(R.id.txtCli_name);
                txtDel_date = itemView.findViewById(R.id.txtDel_date);
                txtpay_date = itemView.findViewById(R.id.txtpay_date);
                txtpay_received = itemView.findViewById(R.id.txtpay_received);

            }
        }

        /**
         * Done-row holder: the same text fields as the pending holder, with no buttons.
         */
        class ViewHolder_Done extends RecyclerView.ViewHolder {
            TextView txtTxnId, txtSerial, txtPayStatus, txtCli_name, txtDel_date, txtpay_date, txtpay_received;
            LinearLayout parentLayout;

            ViewHolder_Done(View itemView) {
                super(itemView);

                parentLayout = itemView.findViewById(R.id.parentLayout);
                txtSerial = itemView.findViewById(R.id.txtSerial);
                txtPayStatus = itemView.findViewById(R.id.txtPayStatus);
                txtCli_name = itemView.findViewById(R.id.txtCli_name);
                txtDel_date = itemView.findViewById(R.id.txtDel_date);
                txtpay_date = itemView.findViewById(R.id.txtpay_date);
                txtpay_received = itemView.findViewById(R.id.txtpay_received);

            }
        }

        /**
         * A row is pending only when status is not "Paid" and status1 is not "Confirm", both
         * compared ignoring case. For example, "paid"/"Pending" gives DONE, "Unpaid"/"confirm"
         * gives DONE, and "Unpaid"/"Pending" gives PENDING.
         */
        @Override
        public int getItemViewType(int position) {
            DeliveryTransaction data = recyclerData.get(position);
            if (!data.getStatus().equalsIgnoreCase("Paid") && !data.getStatus1().equalsIgnoreCase("Confirm")) {
                return PENDING;
            } else {
                return DONE;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder rView;
            // Only DONE gets the done layout; every other view type code gets the pending layout.
            if (viewType == DONE) {
                rView = new ViewHolder_Done(LayoutInflater.from(activity).inflate(R.layout.recycler_transaction_list_done, parent, false));
            } else {
                rView = new ViewHolder_Pending(LayoutInflater.from(activity).inflate(R.layout.recycler_transaction_list_pending, parent, false));
            }

            return rView;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final DeliveryTransaction data = recyclerData.get(position);

            // The casts below depend on onCreateViewHolder having built the matching holder class
            // for each view type.
            if (holder.getItemViewType() == DONE) {

                ((ViewHolder_Done) holder).txtSerial.setText(String.valueOf(position + 1));
                ((ViewHolder_Done) holder).txtCli_name.setText(data.getClient_name());
                ((ViewHolder_Done) holder).txtDel_date.setText(data.getDel_date());
                ((ViewHolder_Done) holder).txtpay_date.setText(data.getPay_date());
                ((ViewHolder_Done) holder).txtPayStatus.setText(data.getStatus());
                ((ViewHolder_Done) holder).txtpay_received.setText(String.format(Locale.getDefault(), "%s %.0f", getString(R.string.rupee), Double.valueOf(data.getPay_receive())));

                ((ViewHolder_Done) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder.getItemViewType() == PENDING) {
                ((ViewHolder_Pending) holder).txtSerial.setText(String.valueOf(position + 1));
                ((ViewHolder_Pending) holder).txtCli_name.setText(data.getClient_name());
                ((ViewHolder_Pending) holder).txtDel_date.setText(data.getDel_date());
                ((ViewHolder_Pending) holder).txtpay_date.setText(data.getPay_date());
                ((ViewHolder_Pending) holder).txtPayStatus.setText(data.getStatus());
                ((ViewHolder_Pending) holder).txtpay_received.setText(String.format(Locale.getDefault(), "%s %.0f", getString(R.string.rupee), Double.valueOf(data.getPay_receive())));

                ((ViewHolder_Pending) holder).btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked before the dialog is shown, so when offline the
                        // user sees the indicator and no confirmation prompt.
                        if (InternetConnection.checkConnection(activity)) {
                            internetConnection.dismissNoInternet();

                            new AlertDialog.Builder(activity)

                                    .setTitle(R.string.app_name)
                                    .setMessage("Confirm the payment received from customer")
                                    .setIcon(R.drawable.ic_siren)
                                    .setPositiveButton(activity.getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming sends the transaction id ("tranc_id"),
                                            // while rejecting below sends the row id.
                                            sendRequest(data.getTranc_id());

                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            internetConnection.showNoInternet();
                        }
                    }
                });

                ((ViewHolder_Pending) holder).btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetConnection.checkConnection(activity)) {
                            internetConnection.dismissNoInternet();

                            new AlertDialog.Builder(activity)

                                    .setTitle(R.string.app_name)
                                    .setMessage("Are you sure?")
                                    .setIcon(R.drawable.ic_siren)
                                    .setPositiveButton(activity.getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Rejecting uses the row id read from "row_id".
                                            rejectRequest(data.getId());

                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            internetConnection.showNoInternet();
                        }
                    }
                });

                ((ViewHolder_Pending) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }

        /**
         * Posts req_approv=true together with the transaction id. Success is only a plain-text
         * body of "1", after which the list is reloaded.
         */
        private void sendRequest(final String txn_id) {
            System.out.println("sendRequest");
            System.out.println(txn_id);
            // This method shows its own loader and hides it in either callback.
            Helper_Methods.showDialog(activity);

            StringRequest sendReq = new StringRequest(Request.Method.POST, "https://server.example/Transactions/final_paymentCnfrm",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            System.out.println("txn response: " + response);
                            Helper_Methods.hideDialog();
                            // The body is trimmed, so "1" followed by a newline still counts. Any
                            // other body, such as "0" or a JSON object, shows the generic error
                            // toast.
                            if ("1".equals(response.trim())) {
                                Toast.makeText(activity, "Payment confirmed for Transaction: " + txn_id, Toast.LENGTH_SHORT).show();
                                // The reload passes false because this request has already shown
                                // and hidden its own dialog.
                                getDelivery_menInfo(delvId, false);
                            } else {
                                Helper_Methods.toaster(activity, getString(R.string.error_something_wrong));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Helper_Methods.hideDialog();
                            Log.e(TAG, "onErrorResponse: ", error);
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
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("req_approv", "true");
                    params.put("del_trans_id", txn_id);
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(sendReq);
        }

        /**
         * Sends the row id as the trans_id query parameter with an empty form body, and expects a
         * JSON object with a boolean "status".
         */
        private void rejectRequest(final String row_id) {
            System.out.println("rejectRequest");
            System.out.println(row_id);
            Helper_Methods.showDialog(activity);

            StringRequest sendReq = new StringRequest(Request.Method.POST, "https://server.example/Delivery/delete_delTransaction?trans_id=" + row_id,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            System.out.println("txn response: " + response);
                            // The loader is hidden before the body is parsed, so a parse failure
                            // below still leaves it closed.
                            Helper_Methods.hideDialog();

                            JSONObject jo = null;
                            try {
                                jo = new JSONObject(response);
                                // When "status" is true, a toast names the cancelled row and the
                                // list is reloaded without the loader; any other value shows the
                                // generic error toast.
                                if (jo.getBoolean("status")) {
                                    Toast.makeText(activity, "Transaction cancelled for: " + row_id, Toast.LENGTH_SHORT).show();
                                    getDelivery_menInfo(delvId, false);
                                } else {
                                    Helper_Methods.toaster(activity, getString(R.string.error_something_wrong));
                                }
                            } catch (JSONException e) {
                                // An unparseable body is only printed. No toast is shown and the
                                // list is not reloaded.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same error-to-dialog mapping as in the other requests.
                            Helper_Methods.hideDialog();
                            Log.e(TAG, "onErrorResponse: ", error);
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
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // No body parameters are sent, because the id travels in the URL.
                    HashMap<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            VolleySingleton.getInstance(activity).addToRequestQueue(sendReq);
        }

    }

}
