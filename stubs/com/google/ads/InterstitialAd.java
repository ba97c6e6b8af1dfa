// Stand-in for the ad SDK, which is not part of this project: an interstitial ad. A request
// arrives at once as a plain dialog that show() shows.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd implements Ad {

    private final Activity activity;
    private final String unitId;
    private AdListener listener;

    public InterstitialAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports receipt at once and ignores the request; the SDK fetches asynchronously.
     */
    public void loadAd(AdRequest request) {
        listener.onReceiveAd(this);
    }

    public void show() {
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage(unitId).show();
    }
}
