/*
 * Reads and writes purchase flags and strings in the shared preferences obtained through
 * Functions. Each setter saves asynchronously with apply, and the getters return false or an empty
 * string when a key was never written.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored state of the PRO licence purchase.
 */
public class PurchaseManager {
    private final Functions functions;
    private final SharedPreferences preferences;

    public PurchaseManager(Context context) {
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Licensed by a purchase stored on this device, or by a valid licence package.
     */
    public boolean isLicensed() {
        // The stored flag is checked first, so the licence package is queried only when no
        // purchase flag is set.
        return preferences.getBoolean("license", false) || functions.isValidLicense();
    }

    /**
     * Only the license key feeds isLicensed; the in_app_license, buy_license_once, store and
     * saved_on_server keys written below are not read anywhere in this class.
     */
    public void setLicense(boolean value) {
        preferences.edit().putBoolean("license", value).apply();
    }

    public void setInAppLicense(boolean value) {
        preferences.edit().putBoolean("in_app_license", value).apply();
    }

    public void setBuyLicenseOnce(boolean value) {
        preferences.edit().putBoolean("buy_license_once", value).apply();
    }

    public void setOrderId(String orderId) {
        preferences.edit().putString("order_id", orderId).apply();
    }

    public String getOrderId() {
        return preferences.getString("order_id", "");
    }

    public void setStore(String store) {
        preferences.edit().putString("store", store).apply();
    }

    public void setSavedOnServer(boolean value) {
        preferences.edit().putBoolean("saved_on_server", value).apply();
    }

    public void setUserEmail(String email) {
        preferences.edit().putString("user_email", email).apply();
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }
}
