package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

/** Registers the strategy for the login result, which then starts the Facebook login. */
public class StartLoginTask implements Runnable {
  private final FacebookLoginStrategy owner;

  public StartLoginTask(FacebookLoginStrategy owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.registerLoginCallback();
  }
}
