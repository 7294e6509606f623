package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStandIn;
import in.pelterix.gasapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric standing in for the device and the backend
 * stand-in serving its calls: the launcher activity opens, the app follows where it sends the user
 * on, and the screen it shows is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
            print(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
        } finally {
            backend.stop();
        }
    }

    /** Each view a person sees: a text, an empty field's hint in [brackets], a spinner's choice. */
    private static void print(View view, StringBuilder screen) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText().length() == 0) {
            screen.append('[').append(((TextInputLayout) view).getHint()).append("]\n");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                screen.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                screen.append('[').append(text.getHint()).append("]\n");
            }
        } else if (view instanceof Spinner) {
            screen.append("(").append(((Spinner) view).getSelectedItem()).append(")\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
