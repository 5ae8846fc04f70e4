package mic.app.gastosdiarios_clasico.server;

public class RequestLocationV2 {

    public interface OnLocationListener {
        void onLocation(boolean success, String city, String countryCode);
    }

    public RequestLocationV2(OnLocationListener listener) {
    }
}
