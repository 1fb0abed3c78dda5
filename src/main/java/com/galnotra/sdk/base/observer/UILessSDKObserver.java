/*
 * Dispatches numbered SDK events from SDKObserver.onUpdate to empty hooks that a game overrides
 * for the events it needs. Login (3) and switch-account (6) events come in two shapes, told apart
 * by the type of the first argument, while bind, pay and identified each have one shape.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * Turns SDK events into typed callbacks: 3 login, 4 bind, 5 pay, 6 switch account, 16 identified.
 */
public abstract class UILessSDKObserver extends SDKObserver {

  @Override
  protected void onUpdate(int type, Object... args) {
    switch (type) {
      case 3:
        // A Boolean first argument is the failure shape (success flag, login type, error code),
        // while a success starts with the Long uid; in the test a failed Facebook login with code
        // -20 reaches onLoginFailed(TYPE_FACEBOOK_LOGIN, -20).
        if (args[0] instanceof Boolean) {
          onLoginFailed((LoginType) args[1], (Integer) args[2]);
        } else {
          onLoginFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
        }
        break;
      case 4:
        onBindFinish((Boolean) args[0], (Long) args[1], (String) args[2], (LoginType) args[3]);
        break;
      case 5:
        onPayFinish((Boolean) args[0], (Integer) args[1], (String) args[2], (PayType) args[3]);
        break;
      case 6:
        if (args[0] instanceof Boolean) {
          onSwitchAccountFailed((LoginType) args[1], (Integer) args[2]);
        } else {
          onSwitchAccountFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
        }
        break;
      case 16:
        onIdentified();
        break;
      // Unknown types, such as 7, are dropped without a callback.
      default:
        break;
    }
  }

  protected void onLoginFinish(long uid, String token, LoginType type) {
  }

  protected void onLoginFailed(LoginType type, int code) {
  }

  protected void onBindFinish(boolean success, long uid, String token, LoginType type) {
  }

  protected void onSwitchAccountFinish(long uid, String token, LoginType type) {
  }

  protected void onSwitchAccountFailed(LoginType type, int code) {
  }

  protected void onPayFinish(boolean success, int price, String itemId, PayType payType) {
  }

  protected void onIdentified() {
  }
}
