// Banner ads for an activity: creates and loads an AdView for a unit id and forwards its lifecycle.
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BannerManager {
    private final Activity activity;
    private AdView adView;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public void setBanner(int adUnitStringRes) {
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(adUnitStringRes));
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void setPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void setDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
