// Stand-in for the ad SDK, which is not part of this project: an interstitial ad. A request
// arrives at once as a plain dialog that a() shows.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class j implements a_2 {

    private final Activity activity;
    private final String unitId;
    private c_2 listener;

    public j(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(d_2 request) {
        listener.a(this);
    }

    public void a() {
        new AlertDialog.Builder(activity).setTitle("Ad").setMessage(unitId).show();
    }
}
