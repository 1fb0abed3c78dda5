/*
 * Reports the link screen's bind result to its UILessSwitchOrLinkActivity, and offers a switch
 * when the credential already has an account of its own.
 */
package com.galnotra.sdk;

import android.util.Pair;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.Map;

/** The server bind of the link screen. */
public class ActivityReAuthCallback implements AutoLoginCallback {
  private final UILessSwitchOrLinkActivity activity;

  public ActivityReAuthCallback(UILessSwitchOrLinkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAuthSuccess(LoginResult result) {
    UILessSwitchOrLinkActivity.sendLinkSuccessFor(activity);
  }

  @Override
  public void onAuthFailed(LoginResult result) {
    activity.hideLoading();
    // Code 114 with a token found means the credential belongs to another account. The screen's
    // pending strategy and params for that login type feed the switch prompt, or nulls if none is
    // pending.
    if (result.getCode() == 114 && result.isTokenFound()) {
      Pair<BaseLoginStrategy, Map<String, String>> pending =
          UILessSwitchOrLinkActivity.getPendingStrategy(activity, result.getLoginType());
      UILessSwitchOrLinkActivity.showSwitchConfirmFor(activity,
          pending == null ? null : pending.second, pending == null ? null : pending.first);
    } else {
      UILessSwitchOrLinkActivity.sendLinkFailureFor(activity, false);
    }
  }
}
