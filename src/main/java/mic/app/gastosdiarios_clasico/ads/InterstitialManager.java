// Interstitial ads: loads one and shows it every third call to showInterstitial() when one is loaded.
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.InterstitialAdLoadCallback;

import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Holds at most one loaded ad. requestNewInterstitial fills it asynchronously and showInterstitial
 * consumes it, so another request is needed after each show.
 */
public class InterstitialManager {
    private static final String TAG = "INTERSTITIAL";
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public InterstitialManager(Activity activity) {
        this.activity = activity;
    }

    public void requestNewInterstitial() {
        InterstitialAd.load(activity, "interstitial_main", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(String message) {
                // A failed load is only logged and leaves interstitialAd as it was.
                Log.i(TAG, "onAdFailedToLoad(): " + message);
            }
        });
    }

    public void showInterstitial() {
        SharedPreferences preferences = new Functions(activity).getSharedPreferences();
        // The count lives in shared preferences, so it carries across instances and app restarts.
        int counter = preferences.getInt("interstitial_counter", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        // Calls one and two store 1 and 2, and the third reaches 3 and shows the ad. If no ad is
        // loaded yet, the counter keeps rising and the first call after a load shows it.
        if (counter >= 3 && interstitialAd != null) {
            interstitialAd.show(activity);
            // Cleared so the same ad is never shown twice.
            interstitialAd = null;
            editor.putBoolean("interstitial_show", true);
            counter = 0;
        }
        editor.putInt("interstitial_counter", counter).apply();
    }
}
