package com.galnotra.sdk;

import android.app.Activity;

/**
 * Common base of the login and pay strategies: the activity that hosts the flow, the strategy's
 * type and the listener its results go to.
 *
 * @param <C> listener type
 * @param <T> type of the strategy (LoginType, PayType)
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
