package mic.app.gastosdiarios_clasico.server;

import android.content.Context;

public class RequestLicense {

    public interface OnResultListener {
        void onResult(boolean success, String message);
    }

    public RequestLicense(Context context) {
    }

    public void insert(String email, String orderId, String token, OnResultListener listener) {
    }

    public void search(String email, OnResultListener listener) {
    }
}
