/*
 * Forwards server login results to UILessSwitchLoginActivity's static notify methods, passing
 * along the activity it was built with and the result unchanged.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity;

/** The server login of UILessSwitchLoginActivity. */
public class SwitchLoginListener implements LoginCallback {
  private final UILessSwitchLoginActivity activity;

  public SwitchLoginListener(UILessSwitchLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoginSuccess(LoginResult result) {
    UILessSwitchLoginActivity.notifyLoginStatus(activity, result);
  }

  @Override
  public void onLoginFailed(LoginResult result) {
    UILessSwitchLoginActivity.notifyLoginError(activity, result);
  }
}
