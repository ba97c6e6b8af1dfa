// Stand-in for the analytics tracker, which is not part of this project: starting it does nothing.
package com.sdk.core;

import android.app.Activity;

public class Tracker {
    public static void init(Activity activity) {
    }
}
