/*
 * Converts a screen's pixel height or width into density-independent units, but only when the
 * application's flags declare support for screen densities; otherwise the raw pixel count is
 * returned. The last method restricts an intent to one package.
 */
package com.google.ads.e;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

@TargetApi(4)
public final class m {
  public static int a(Context context, DisplayMetrics metrics) {
    return a(context, metrics.density, metrics.heightPixels);
  }

  public static int b(Context context, DisplayMetrics metrics) {
    return a(context, metrics.density, metrics.widthPixels);
  }

  private static int a(Context context, float density, int heightOrWidth) {
    boolean supportsScreens = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES);

    if (supportsScreens) {
      // Division by density truncates toward zero: 1920 pixels at density 3.0 gives 640, and 1000
      // at 1.5 gives 666.
      return (int)(heightOrWidth / density);
    }
    return heightOrWidth;
  }

  public static void a(Intent intent, String packageName) {
    intent.setPackage(packageName);
  }
}
