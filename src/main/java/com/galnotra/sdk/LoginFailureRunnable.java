package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

/** Shows a strategy's login failure to the user, on the main thread. */
public class LoginFailureRunnable implements Runnable {
  private final BaseLoginStrategy strategy;
  private final int code;

  public LoginFailureRunnable(BaseLoginStrategy strategy, int code) {
    this.strategy = strategy;
    this.code = code;
  }

  @Override
  public void run() {
    Activity activity = strategy.getActivity();
    if (activity == null) {
      return;
    }
    LoginHelper.showLoginError(activity, code);
  }
}
