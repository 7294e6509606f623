/*
 * Static helpers the screens call directly. The only shared state is one ProgressDialog:
 * showDialog replaces it and hideDialog dismisses it, so any hideDialog call closes whatever
 * dialog is up, whichever screen opened it. The navigation helpers start an activity and can
 * finish the caller; the animated ones set a fade after startActivity or finish. The form helpers
 * set and clear errors on TextInputLayouts and spinners. setupUI walks a view tree so that touches
 * outside text fields hide the keyboard.
 */
package in.pelterix.gasapp.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.pelterix.gasapp.R;

/**
 * Screen helpers shared by the activities and fragments: starting screens, the one progress
 * dialog, warnings, toasts and form errors.
 */
public class Helper_Methods {
    /**
     * Static, so it outlives the activity it was shown over; hideDialog sets it back to null after
     * dismissing.
     */
    private static ProgressDialog progressDialog;

    public static void intentActivity(Activity activity, Class<?> target, boolean finish) {
        activity.startActivity(new Intent(activity, target));
        if (finish) {
            activity.finish();
        }
    }

    public static void intentActivity_animate(Activity activity, Class<?> target, boolean finish) {
        intentActivity(activity, target, finish);
        // overridePendingTransition must follow startActivity or finish to affect that transition,
        // which is why it comes second here and in finish_anim.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void finish_anim(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shows the progress dialog over the given activity, replacing the one already shown.
     */
    public static void showDialog(Activity activity) {
        // Dismisses any earlier dialog first, so at most one is up and none is left without a
        // reference to close it.
        hideDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // Back and outside touches cannot close it; only hideDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDialog() {
        // The null check covers a call with nothing shown. isShowing skips a dialog that is
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showDialog always starts from
        // nothing.
        progressDialog = null;
    }

    /**
     * The OK button has no listener, so pressing it only closes the dialog.
     */
    public static void warnUser(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void toaster(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * "asha RAO" becomes "Asha Rao"; the spaces stay as they are.
     */
    public static String toTitleCase(String text) {
        StringBuilder titleCase = new StringBuilder(text.length());
        // Starts true, so the first non-whitespace character is capitalised even without a leading
        // space.
        boolean nextTitleCase = true;
        for (char c : text.toLowerCase().toCharArray()) {
            // Any whitespace re-arms the flag, so runs of spaces or tabs cause no trouble; empty
            // text returns an empty string.
            if (Character.isWhitespace(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                // Character.toTitleCase rather than toUpperCase, so letters with a distinct title
                // form get that form.
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    public static void setErrorBelow(TextInputLayout inputLayout, String error) {
        // Enables the error area before setting the message, so the layout has room to show it.
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(error);
    }

    public static void removeError(TextInputLayout[] inputLayouts) {
        for (TextInputLayout inputLayout : inputLayouts) {
            // Clears the message and then disables the area, undoing setErrorBelow in reverse
            // order.
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Marks the spinner's shown item with the error; a spinner with no items shows nothing.
     */
    public static void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        // instanceof is false for null and for a non-text item view, so those spinners are left
        // untouched.
        if (selectedView instanceof TextView) {
            spinner.requestFocus();
            ((TextView) selectedView).setError(error);
        }
    }

    /**
     * A touch on any view below this one but an EditText hides the keyboard.
     */
    public static void setupUI(View view, final Activity activity) {
        // EditTexts get no listener, so touching one still focuses it and keeps the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // With no focused view there is no window token to hide the keyboard from, so
                    // nothing is done.
                    View focused = activity.getCurrentFocus();
                    if (focused != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    // Returning false lets the touch carry on to the view's own handling, so
                    // buttons and lists still respond.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child present now; views added to the tree later get no
            // listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
