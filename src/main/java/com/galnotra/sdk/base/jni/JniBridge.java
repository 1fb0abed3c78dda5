package com.galnotra.sdk.base.jni;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The bridge the game's native code reaches the SDK through: one instance per process, and the
 * game's activity.
 */
public class JniBridge {
  private static JniBridge instance;
  private static WeakReference<Activity> activityRef;

  public static synchronized void setInstance(JniBridge bridge) {
    instance = bridge;
  }

  public static synchronized JniBridge getInstance() {
    return instance;
  }

  public static synchronized void onActivityCreated(Activity activity) {
    if (activity != null) {
      activityRef = new WeakReference<>(activity);
    }
  }

  public static synchronized Activity getActivity() {
    return activityRef != null ? activityRef.get() : null;
  }
}
