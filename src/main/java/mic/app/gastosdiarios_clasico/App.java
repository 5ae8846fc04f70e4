package mic.app.gastosdiarios_clasico;

import android.app.Application;

/**
 * The application: reads the server URL (setting R.string.server_url) for the server clients, since the
 * location request is made without a Context.
 */
public class App extends Application {
    public static String serverUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.server_url);
    }
}
