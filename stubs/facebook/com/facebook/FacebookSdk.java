// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application context.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSdk {
  /** Package of the Facebook app that login and the dialogs hand over to. */
  public static final String APP_PACKAGE = "com.facebook.katana";

  private static Context context;

  public static boolean isInitialized() {
    return context != null;
  }

  public static void sdkInitialize(Context ctx) {
    context = ctx.getApplicationContext();
  }

  public static Context getApplicationContext() {
    return context;
  }

  /** True when the Facebook app is installed on the device. */
  public static boolean isAppInstalled() {
    if (context == null) {
      return false;
    }
    try {
      return context.getPackageManager().getPackageInfo(APP_PACKAGE, 0) != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
