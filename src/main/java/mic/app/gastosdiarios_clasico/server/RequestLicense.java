package mic.app.gastosdiarios_clasico.server;

import android.content.Context;

/**
 * The licence server's client: stores a purchase, or looks for an email's licence; the answer
 * (success, message) comes on the main thread.
 */
public class RequestLicense {

    public interface OnResultListener {
        void onResult(boolean success, String message);
    }

    public RequestLicense(Context context) {
    }

    public void insert(String email, String orderId, String token, OnResultListener listener) {
        ServerRequest.send("license/insert", answer(listener), "email", email, "order_id", orderId, "token", token);
    }

    public void search(String email, OnResultListener listener) {
        ServerRequest.send("license/search", answer(listener), "email", email);
    }

    private static ServerRequest.OnAnswer answer(OnResultListener listener) {
        return answer -> listener.onResult(answer.optBoolean("success"), answer.optString("message"));
    }
}
