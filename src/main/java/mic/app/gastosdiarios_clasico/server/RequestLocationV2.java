package mic.app.gastosdiarios_clasico.server;

/**
 * Asks the server for the user's city and country code; on failure both are empty.
 */
public class RequestLocationV2 {

    public interface OnLocationListener {
        void onLocation(boolean success, String city, String countryCode);
    }

    public RequestLocationV2(OnLocationListener listener) {
        ServerRequest.send("location", answer -> listener.onLocation(answer.optBoolean("success"),
                answer.optString("city"), answer.optString("country_code")));
    }
}
