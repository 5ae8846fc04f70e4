// Stand-in for the Google Mobile Ads SDK: no ad network on this host; no ad ever fills.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad("no fill");
    }

    public void show(Activity activity) {
    }
}
