// Stand-in for the AppNext ad SDK, which no registry here serves: nothing to set up.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
