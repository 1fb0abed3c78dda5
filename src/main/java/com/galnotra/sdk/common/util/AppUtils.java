/*
 * Reads the host app's own facts: which process the code runs in, and the manifest meta-data that
 * holds the SDK's configuration, with string and typed lookups built on top of it.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.List;

public final class AppUtils {

  private AppUtils() {
  }

  /** The name of the process this code runs in, from the running-process list. */
  public static String getRunningProcessName(Context context) {
    // Matches this process's pid against the running-process list; when the service, the list or
    // the pid is missing, the answer is null.
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am != null) {
      List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
      if (processes != null) {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
          if (info.pid == pid) {
            return info.processName;
          }
        }
      }
    }
    return null;
  }

  /** The application's manifest meta-data, the SDK's configuration; never null. */
  public static Bundle getMetaData(Context context) {
    Bundle metaData = null;
    if (context != null) {
      try {
        ApplicationInfo info = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the application declares none, and a missing package is logged as
        // a warning; both cases end in the empty Bundle below.
        metaData = info.metaData;
      } catch (PackageManager.NameNotFoundException e) {
        LogUtils.w("AppUtils", "warning:", e);
      }
    }
    return metaData != null ? metaData : new Bundle();
  }

  public static String getConfigValue(Context context, String key, String defaultValue) {
    Object value = getMetaData(context).get(key);
    // Any non-null value comes back as text, so an integer meta-data entry 5 gives "5"; a missing
    // key gives defaultValue.
    return value != null ? String.valueOf(value) : defaultValue;
  }

  public static <T> T getConfigValue(Context context, String key, Class<T> type, T defaultValue) {
    Object value = getMetaData(context).get(key);
    // Unlike the string form, a value of another type is not converted: an Integer asked for as
    // String gives defaultValue.
    return type.isInstance(value) ? type.cast(value) : defaultValue;
  }

  public static String getChannelID(Context context) {
    return getConfigValue(context, "lilith_sdk_channel_id", null);
  }

  public static String getGameID(Context context) {
    return getConfigValue(context, "lilith_sdk_game_id", null);
  }

  public static String getAppName(Context context) {
    if (context == null) {
      return null;
    }
    CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
    return label != null ? label.toString() : null;
  }
}
