// Stand-in for the StartApp ad SDK, which no registry here serves: no network and no screen of
// its own. An ad is ready after loadAd; showing it uses it up and logs that it was shown.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i("StartAppAd", "shown");
        return true;
    }
}
