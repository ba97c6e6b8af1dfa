/*
 * Runs with a 720x1280 display at density 2 and asserts on m.a and m.b twice. With the
 * application's screen-densities flag set, the test expects 640 and 360, the pixel sizes divided
 * by 2. With the flag cleared, it expects the raw 1280 and 720.
 */
package com.google.ads.e;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class mTest {

    @Test
    public void screenSizeIsInDpOnlyWhenTheAppSupportsDensities() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        metrics.heightPixels = 1280;
        metrics.widthPixels = 720;

        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES;
        assertEquals(640, m.a(context, metrics));
        assertEquals(360, m.b(context, metrics));

        // The flag is cleared on the same ApplicationInfo object, so both halves of the test use
        // one context and one metrics instance.
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES;
        assertEquals(1280, m.a(context, metrics));
        assertEquals(720, m.b(context, metrics));
    }

}
