package mic.app.gastosdiarios_clasico.server;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import mic.app.gastosdiarios_clasico.App;

/**
 * One request to the app's server (App.serverUrl + path) off the main thread: a POST of the fields as
 * JSON (a GET without fields). The JSON answer, or {"message": why} when the call fails, comes on the
 * main thread.
 */
class ServerRequest {

    interface OnAnswer {
        void onAnswer(JSONObject answer);
    }

    /**
     * fields: name, value, name, value...
     */
    static void send(String path, OnAnswer onAnswer, String... fields) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer = call(path, fields);
            main.post(() -> onAnswer.onAnswer(answer));
        }).start();
    }

    private static JSONObject call(String path, String... fields) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(App.serverUrl + path).openConnection();
            if (fields.length > 0) {
                Map<String, String> body = new HashMap<>();
                for (int i = 0; i < fields.length; i += 2) {
                    body.put(fields[i], fields[i + 1]);
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (IOException | JSONException e) {
            return new JSONObject(Collections.singletonMap("message", String.valueOf(e.getMessage())));
        }
    }
}
