package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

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
    String message;
    if (code == -20) {
      message = activity.getString(R.string.lilith_sdk_login_cancelled);
    } else if (code == -22) {
      message = activity.getString(R.string.lilith_sdk_login_google_unavailable);
    } else {
      message = activity.getString(R.string.lilith_sdk_login_failed, code);
    }
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }
}
