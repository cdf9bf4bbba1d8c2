// Stand-in for the AppNext ad SDK, which no registry here serves: no network and no screen of
// its own. An ad is ready after loadAd; showing it uses it up and logs that it was shown.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {

    private final String placementId;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            Log.i(getClass().getSimpleName(), "shown " + placementId);
        }
    }
}
