/*
 * Drives Robolectric's main looper by hand for the tests. Clicks are followed by an idle, so work
 * posted by the click runs before the caller checks anything. waitFor alternates idling with real
 * sleeps so that work on other threads can finish. Dialogs are found through Robolectric's latest
 * created dialog, and screen text is collected from shown, non-empty TextViews in view-tree order.
 */
package mic.app.gastosdiarios_clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;

/**
 * Test helpers: start ActivityMain as Android does and wait for its background start, tap views,
 * read the texts on screen.
 */
public final class Run {

    private Run() {
    }

    public static ActivityController<ActivityMain> start() {
        // setup runs create, start and resume. Each call builds a new ActivityMain.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // The first attached fragment is taken as the sign that ActivityMain's background start
        // has finished.
        waitFor(() -> controller.get().getSupportFragmentManager().getFragments().size() > 0);
        return controller;
    }

    /**
     * Idles the main looper until the condition holds, while background work goes on.
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds of real time. The
        // sleep gives other threads time to post their results to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure.
                throw new AssertionError(e);
            }
        }
        // One more idle and check, so a condition met during the last sleep still passes;
        // otherwise the test fails.
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met");
    }

    public static void idle() {
        // idle runs only the tasks already due and does not move the looper's clock, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Dialog dialog() {
        // This may return a dialog that has already been dismissed, or null if none was ever
        // created.
        return ShadowDialog.getLatestDialog();
    }

    public static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks every ancestor, so text inside a hidden group is skipped. Buttons
        // and EditTexts count, being TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static String screen(FragmentActivity activity) {
        // Joining with newlines lets tests match text that spans several views, such as one
        // account balance per line.
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }
}
