package mic.app.gastosdiarios_clasico.utils;

/**
 * In-app updates come from the app store, which this host lacks: nothing creates this manager, and
 * ActivityMain only unregisters it when one exists. There is no update listener to remove.
 */
public class UpdateManager {

    public void unregisterListener() {
    }
}
