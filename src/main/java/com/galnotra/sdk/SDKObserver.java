package com.galnotra.sdk;

/** An observer of SDK events, notified on the main side by {@link ObserverList}. */
public abstract class SDKObserver {

  /** An event of the given type, with the arguments the SDK broadcast carried. */
  protected void onUpdate(int type, Object... args) {
  }

  /** Data handed to {@link LilithSDK#notifySDKObservers(Object)}. */
  protected void onUpdate(Object data) {
  }
}
