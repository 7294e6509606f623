/*
 * Shows a username and password form, checks it on the button tap, and posts the two values to a
 * login endpoint through a shared Volley queue. Tapping the button first clears old field errors,
 * then either flags empty fields or starts the request. A successful reply is saved as a UserData
 * record, the form is wiped and the user moves to the delivery or home screen depending on the
 * reply. A failed request maps the Volley error type to a titled warning, while a reply with the
 * error flag set shows its message in a dialog.
 */
package in.pelterix.gasapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import in.pelterix.gasapp.DeliveryActivity;
import in.pelterix.gasapp.HomeActivity;
import in.pelterix.gasapp.MainActivity;
import in.pelterix.gasapp.R;
import in.pelterix.gasapp.models.UserData;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.SharedPrefManager;
import in.pelterix.gasapp.utilities.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LoginFragment ";
    /**
     * Filled in onCreateView and read on every tap, so onClick relies on the view having been
     * created first.
     */
    private EditText et_username, et_password;
    /**
     * Holds both input layouts so removeError can reset them together, both before validation and
     * after a successful login.
     */
    private TextInputLayout[] textInputLayouts;
    private TextInputLayout inputLayoutUser, inputLayoutPassw;
    /**
     * Captured when the view is created and used as the context for toasts, dialogs, preferences
     * and the request queue.
     */
    private Activity activity;
    private RelativeLayout parentLayout;
    private ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);
        activity = getActivity();
        parentLayout = view.findViewById(R.id.constraintLayout);
        inputLayoutPassw = view.findViewById(R.id.etpassword1);
        inputLayoutUser = view.findViewById(R.id.etusername1);
        et_password = view.findViewById(R.id.etpassword);
        et_username = view.findViewById(R.id.etusername);
        scrollView = view.findViewById(R.id.scrollView);

        // The root layout found just above is passed in with the activity.
        Helper_Methods.setupUI(parentLayout, activity);
        textInputLayouts = new TextInputLayout[]{inputLayoutUser, inputLayoutPassw};
        Button btn_login = view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        return view;
    }

    /**
     * Validation only runs while a connection is reported; otherwise the no-connection notice is
     * shown and nothing else happens.
     */
    @Override
    public void onClick(View view) {
        String username_send = et_username.getText().toString();
        String password_send = et_password.getText().toString();

        Helper_Methods.removeError(textInputLayouts);

        if (InternetConnection.checkConnection(activity)) {
            ((MainActivity) activity).internetConnection.dismissNoInternet();
            if (TextUtils.isEmpty(username_send) && TextUtils.isEmpty(password_send)) {
                Helper_Methods.setErrorBelow(inputLayoutUser, getString(R.string.error_field_required));
                Helper_Methods.setErrorBelow(inputLayoutPassw, getString(R.string.error_field_required));
            } else if (TextUtils.equals(username_send, " ") && TextUtils.equals(password_send, " ")) {
                Helper_Methods.setErrorBelow(inputLayoutUser, getString(R.string.error_field_required));
                Helper_Methods.setErrorBelow(inputLayoutPassw, getString(R.string.error_field_required));
            } else if (TextUtils.isEmpty(username_send)) {
                Helper_Methods.setErrorBelow(inputLayoutUser, getString(R.string.error_field_required));
            } else if (TextUtils.isEmpty(password_send)) {
                Helper_Methods.setErrorBelow(inputLayoutPassw, getString(R.string.error_field_required));
            } else {
                // Values are sent exactly as typed, with no trimming.
                userLogin(username_send, password_send);
            }
        } else {
            ((MainActivity) activity).internetConnection.showNoInternet();
        }
    }

    /**
     * The two listeners below run later, once the queued request finishes, and share this
     * fragment's fields.
     */
    private void userLogin(final String username_send, final String password_send) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://lpg-supplier.example/Admin/check_user_client",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("login response: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A false error flag means success; getJSONObject and getInt throw
                            // JSONException if "result" or "client_id" is absent, which skips the
                            // rest of this block.
                            if (!jsonObject.getBoolean("error")) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                // The user type depends only on whether a "delivery_men" key is
                                // present, not on its value.
                                boolean isDeliveryMen = jsonObject.has("delivery_men");
                                System.out.println("isDeliveryMen: " + isDeliveryMen);
                                UserData userData = new UserData();
                                // user type: 1 = customer, 2 = delivery man
                                userData.setUserType(isDeliveryMen ? 2 : 1);
                                userData.setId(result.getInt("client_id"));
                                // Example: with "result":{"client_id":7} and "delivery_men":3 this
                                // stores type 2, id 7, delivery id 3 and opens DeliveryActivity;
                                // without the key it stores type 1, delivery id 0 and opens
                                // HomeActivity.
                                userData.setDelMen_id(isDeliveryMen ? jsonObject.getInt("delivery_men") : 0);
                                // Saved before the screen changes, so the next activity can read
                                // the logged-in user.
                                SharedPrefManager.getInstance(activity).setUserData(userData);
                                clearForm();

                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                Helper_Methods.intentActivity_animate(activity,
                                        isDeliveryMen ? DeliveryActivity.class : HomeActivity.class
                                        , true);

                            } else {
                                // Shows the server's own message with no buttons set, so the user
                                // dismisses it by tapping outside or going back.
                                new AlertDialog.Builder(activity)
                                        .setMessage(jsonObject.getString("message"))
                                        .show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks an expected key, leaves the
                            // form untouched and only prints the stack trace.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Helper_Methods.hideDialog();
                        Log.e(TAG, "onErrorResponse: " , error);
                        // The checks run top to bottom and the first matching type chooses the
                        // warning title and text; anything unmatched gets the generic message.
                        if (error instanceof NetworkError) {
                            Helper_Methods.warnUser(activity, "Network Error",
                                    "Cannot connect to Internet... Please check your connection!!");
                        } else if (error instanceof ServerError) {
                            Helper_Methods.warnUser(activity, "Server Error",
                                    "The server could not be found... Please try again after some time!!");
                        } else if (error instanceof ParseError) {
                            Helper_Methods.warnUser(activity, "Parse Error",
                                    "Parsing error... Please try again after some time!!");
                        } else if (error instanceof AuthFailureError) {
                            Helper_Methods.warnUser(activity, "Auth Failure Error",
                                    "Authentication Error... Please try again after some time!!");
                        } else if (error instanceof NoConnectionError) {
                            Helper_Methods.warnUser(activity, "No Connection Error",
                                    "Cannot connect to Internet... Please check your connection!!");
                        } else if (error instanceof TimeoutError) {
                            Helper_Methods.warnUser(activity, "Timeout Error",
                                    "Connection Timed out... Please check your internet connection!!");
                        } else {
                            Helper_Methods.warnUser(activity, "Unknown Error",
                                    "Something went wrong... Please try again after some time!!");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username_send);
                params.put("password", password_send);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Called only after a successful login, just before leaving the screen.
     */
    private void clearForm() {
        Helper_Methods.removeError(textInputLayouts);
        // Scrolls back to the top of the form layout so that it starts from the top if this
        // fragment is shown again.
        scrollView.scrollTo(0,parentLayout.getTop());
        // Setting null empties both fields.
        et_username.setText(null);
        et_password.setText(null);

    }
}
