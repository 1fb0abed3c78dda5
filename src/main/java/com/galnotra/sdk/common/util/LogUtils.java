/*
 * Wraps android.util.Log; the re forms also send the error to SdkManager.log under cmd error, with
 * the tag as subCmd, the message in msg and the throwable's text in error.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public final class LogUtils {

  private LogUtils() {
  }

  public static void d(String tag, String msg) {
    // String.valueOf turns a null message into the text null.
    Log.d(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void w(String tag, String msg, Throwable t) {
    Log.w(tag, msg, t);
  }

  /** Logs an error and, in the SDK process, reports it to the game server's log. */
  public static void re(String tag, String msg) {
    re(tag, msg, null);
  }

  public static void re(String tag, String msg, Throwable t) {
    Log.e(tag, String.valueOf(msg), t);
    Map<String, String> args = new HashMap<>();
    args.put("msg", msg);
    if (t != null) {
      args.put("error", t.toString());
    }
    SdkManager.getInstance().log("error", tag, args);
  }
}
