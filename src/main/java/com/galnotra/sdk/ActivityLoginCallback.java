/*
 * Reports the outcome of a switch-account login to its UILessSwitchOrLinkActivity. Success becomes
 * a switch success; failure passes on the login's type and code with a fixed true flag.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

/** The login that switches account from UILessSwitchOrLinkActivity. */
public class ActivityLoginCallback implements LoginCallback {
  private final UILessSwitchOrLinkActivity activity;

  public ActivityLoginCallback(UILessSwitchOrLinkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoginSuccess(LoginResult result) {
    UILessSwitchOrLinkActivity.sendSwitchSuccessFor(activity);
  }

  @Override
  public void onLoginFailed(LoginResult result) {
    UILessSwitchOrLinkActivity.sendSwitchFailureFor(activity, result.getLoginType(),
        result.getCode(), true);
  }
}
