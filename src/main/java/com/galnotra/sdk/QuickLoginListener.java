package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import java.util.Map;

/** The quick-login strategy's device step. */
public class QuickLoginListener implements BaseLoginStrategy.LoginResultListener {
  private final UILessAutoLoginActivity activity;

  public QuickLoginListener(UILessAutoLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {
    // the server login that follows reports to the screen's registered LoginCallback
  }

  @Override
  public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
    activity.onLoginFailed(loginErr, loginParams, strategy);
  }
}
