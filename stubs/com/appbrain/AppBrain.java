// Stand-in for the AppBrain ad SDK, which no registry here serves: no network and no screen of
// its own. It only logs that an interstitial was shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static final AppBrain ads = new AppBrain();

    public static void init(Context context) {
    }

    public static AppBrain getAds() {
        return ads;
    }

    public boolean showInterstitial(Activity activity) {
        Log.i("AppBrain", "shown interstitial");
        // Never false here, unlike AppBrain.
        return true;
    }
}
