// Stand-in for the Google Mobile Ads SDK: no ad network on this host; no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
