package com.galnotra.sdk;

/** A part of the SDK held by index, created and started with the SDK, reached by action name. */
public abstract class BaseModule {

  public abstract void onCreate();

  public abstract void onDestroy();

  /** Handles an action; unknown actions give null. */
  public Object handleAction(String action, Object... args) {
    return null;
  }

  public final Object invoke(String action, Object... args) {
    return handleAction(action, args);
  }
}
