package com.galnotra.sdk;

import android.content.Context;

/** Broadcasts from the SDK process to the game's process. */
public enum BroadcastActions {
  SDK_BROADCAST,
  LOGIN,
  UILESS_RESULT,
  PAY_RESULT,
  OVERRIDE_CONFIG;

  private static final String SUFFIX = ".lilith_sdk.SDK_BROADCAST";

  /** Only used by OVERRIDE_CONFIG: whether setInitConfig values win over the manifest's. */
  public boolean enabled = false;

  public String getAction(Context context) {
    return context.getPackageName() + SUFFIX;
  }

  /** SharedPreferences file names. */
  public static final class Prefs {
    public static final String PAY_RECORD = "lilith_sdk_pay_record";

    private Prefs() {
    }
  }
}
