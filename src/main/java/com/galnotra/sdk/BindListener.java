package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessBindActivity;

/** The login that follows "switch to the account that owns this credential" on the bind screen. */
public class BindListener implements LoginCallback {
  private final UILessBindActivity activity;

  public BindListener(UILessBindActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoginSuccess(LoginResult result) {
    UILessBindActivity.sendBindResultFor(activity);
  }

  @Override
  public void onLoginFailed(LoginResult result) {
    UILessBindActivity.sendBindFailureFor(activity, UILessBindActivity.getBindType(activity),
        result.getCode());
  }
}
