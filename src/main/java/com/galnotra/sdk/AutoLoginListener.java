package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

/** Bind (advanced auth) results while the auto-login screen is open. */
public class AutoLoginListener implements AutoLoginCallback {
  private final UILessAutoLoginActivity activity;

  public AutoLoginListener(UILessAutoLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAuthSuccess(LoginResult result) {
    UILessAutoLoginActivity.sendAuthSuccessFor(activity);
  }

  /** A cancelled sign-in (-20) is reported as a cancel, any other code as a failure. */
  @Override
  public void onAuthFailed(LoginResult result) {
    if (result.getCode() == -20) {
      UILessAutoLoginActivity.sendAuthCancelFor(activity);
    } else {
      UILessAutoLoginActivity.sendAuthFailureFor(activity, result.getLoginType(), result.getCode());
    }
  }
}
