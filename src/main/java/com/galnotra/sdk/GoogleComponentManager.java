/*
 * Builds each listed Google component by reflection through its no-argument constructor, then
 * calls onCreate on it. A class that cannot be found or built is logged and leaves its slot null,
 * which getComponent then returns.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;

/** The Google components of the game's process, by index; 0 is the Play Games module. */
final class GoogleComponentManager {
  private static final String TAG = "GoogleComponentManager";
  private static final String[] COMPONENTS = {"com.galnotra.sdk.base.games.GoogleGamesModule"};
  private final BaseModule[] components = new BaseModule[COMPONENTS.length];
  /**
   * Held weakly, so this reference does not keep the activity from being collected.
   */
  private WeakReference<Activity> activityRef;

  void init(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  void loadComponents() {
    for (int i = 0; i < COMPONENTS.length; i++) {
      try {
        components[i] = (BaseModule) Class.forName(COMPONENTS[i]).getDeclaredConstructor().newInstance();
        components[i].onCreate();
      } catch (Exception e) {
        LogUtils.w(TAG, "component not loaded: " + COMPONENTS[i], e);
      }
    }
  }

  Object getComponent(int index) {
    // An out-of-range index, such as -1 or 1 with one listed component, gives null instead of
    // throwing.
    return index >= 0 && index < components.length ? components[index] : null;
  }
}
