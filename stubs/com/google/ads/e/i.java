// Stand-in for the ad SDK, which is not part of this project: its debug log.
package com.google.ads.e;

import android.util.Log;

public final class i {
    public static void d(String message) {
        Log.d("Ads", message);
    }
}
