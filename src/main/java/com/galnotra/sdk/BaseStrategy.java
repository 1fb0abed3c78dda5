package com.galnotra.sdk;

import android.app.Activity;

/**
 * Base of the login and pay strategies: the hosting activity, the type (C listener, T LoginType or
 * PayType) and the listener.
 */
public abstract class BaseStrategy<C, T> {
  private final Activity activity;
  protected final T type;
  protected final C callback;

  protected BaseStrategy(Activity activity, T type, C callback) {
    this.activity = activity;
    this.type = type;
    this.callback = callback;
  }

  public Activity getActivity() {
    return activity;
  }

  public T getType() {
    return type;
  }
}
