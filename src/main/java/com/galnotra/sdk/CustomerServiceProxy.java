package com.galnotra.sdk;

import android.content.Context;

import java.util.Locale;

/** A customer-service implementation, loaded by class name in the game's process. */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {
  private LilithSDK caller;

  public void setCaller(LilithSDK caller) {
    this.caller = caller;
  }

  public LilithSDK getCaller() {
    return caller;
  }

  public abstract void init(Context context);

  public abstract void destroy();

  public abstract void setLocale(Locale locale);
}
