/*
 * Routes the result of a third-party sign-in started from the switch-or-link screen back to that
 * screen. On success it passes the result on, then shows the switch confirmation for the same
 * bundle and strategy. On failure it passes the result on when there is a strategy.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.Map;

/**
 * The third-party sign-in of the switch screen: on success it asks whether to switch to that
 * account.
 */
public class ReAuthListener implements BaseLoginStrategy.AuthListener {
  private final UILessSwitchOrLinkActivity activity;
  private final LoginType loginType;

  public ReAuthListener(UILessSwitchOrLinkActivity activity, LoginType loginType) {
    this.activity = activity;
    this.loginType = loginType;
  }

  @Override
  public void onAuthSuccess(int loginMode, Map<String, String> bundle, BaseLoginStrategy strategy) {
    activity.onAuthSuccess(loginMode, bundle, strategy);
    UILessSwitchOrLinkActivity.showSwitchConfirmFor(activity, bundle, strategy);
  }

  @Override
  public void onAuthFailed(int loginErr, Map<String, String> bundle, BaseLoginStrategy strategy) {
    // With a null strategy the screen's onAuthFailed is skipped; a switch failure for the kept
    // login type is sent with code -1 and true, and loginErr is not used.
    if (strategy == null) {
      UILessSwitchOrLinkActivity.sendSwitchFailureFor(activity, loginType, -1, true);
    } else {
      activity.onAuthFailed(loginErr, bundle, strategy);
    }
  }
}
