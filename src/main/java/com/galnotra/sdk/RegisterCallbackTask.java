package com.galnotra.sdk;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

/** Starts the Facebook login with the strategy's read permissions, once its callback is registered. */
public class RegisterCallbackTask implements Runnable {
  private final FacebookLoginStrategy owner;

  public RegisterCallbackTask(FacebookLoginStrategy owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Activity activity = owner.getActivity();
    if (activity == null) {
      owner.notifyResult(false, -1, owner.extras);
      return;
    }
    LoginManager.getInstance().logInWithReadPermissions(activity, FacebookLoginStrategy.PERMISSIONS);
  }
}
