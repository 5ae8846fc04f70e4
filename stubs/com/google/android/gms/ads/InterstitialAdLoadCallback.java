// Stand-in for the Google Mobile Ads SDK: no ad network on this host; no ad ever fills.
package com.google.android.gms.ads;

public interface InterstitialAdLoadCallback {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(String message);
}
