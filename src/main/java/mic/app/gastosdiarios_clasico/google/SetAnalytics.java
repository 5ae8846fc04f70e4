// Sends app events to Firebase Analytics: one event per category holding the value.
package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SetAnalytics {
    private final FirebaseAnalytics analytics;

    public SetAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void setTracker(String category, String value) {
        String name = String.valueOf(category).replaceAll("[^A-Za-z0-9_]", "_");
        Bundle bundle = new Bundle();
        bundle.putString(name, value);
        analytics.logEvent(name, bundle);
    }
}
