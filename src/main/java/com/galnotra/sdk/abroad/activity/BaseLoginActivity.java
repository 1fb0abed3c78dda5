/*
 * Base class for login screens, where subclasses add one button per strategy. A click shows the
 * loading dialog and starts that strategy's login unless onLoginButtonClick consumes it. A
 * strategy failure goes straight to onLoginError. A strategy success waits for the account module,
 * whose result comes through loginCallback and is routed to onLoginComplete or onLoginError.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginHelper;
import com.galnotra.sdk.LoginResult;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

import org.json.JSONObject;

/** A login screen with one button per login strategy. */
public abstract class BaseLoginActivity extends BaseActivity
    implements BaseLoginStrategy.LoginResultListener {

  private static final int REQUEST_LOGIN = 1002;

  protected Dialog loadingDialog;

  private final LoginCallback loginCallback = new LoginCallback() {
    @Override
    public void onLoginSuccess(LoginResult result) {
      onLoginComplete(result.getCode(), result.getParams(), result.getResponse());
    }

    @Override
    public void onLoginFailed(LoginResult result) {
      onLoginError(result.getCode(), result.getParams(), result.getResponse());
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any button exists, because click handlers and onDestroy use it without a null
    // check.
    loadingDialog = LoginHelper.loadingDialog(this);
    // Registering in onCreate lets the account module's login result reach this screen through
    // loginCallback.
    registerLoginCallback(loginCallback, 0);
  }

  @Override
  protected void onDestroy() {
    loadingDialog.dismiss();
    super.onDestroy();
  }

  /** Adds the strategy's button to the container; a null strategy adds nothing. */
  protected void addLoginButton(final BaseLoginStrategy strategy, ViewGroup container,
                 ViewGroup.LayoutParams params) {
    if (strategy == null) {
      return;
    }
    View button = strategy.getLoginButton(REQUEST_LOGIN);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A subclass returns true to take over the click. Returning false lets the loading dialog
        // show and the strategy start.
        if (!onLoginButtonClick(v, strategy)) {
          loadingDialog.show();
          strategy.startLogin();
        }
      }
    });
    // Without layout params, the container's default params are used.
    if (params == null) {
      container.addView(button);
    } else {
      container.addView(button, params);
    }
  }

  /** Returns true to consume the click; a null strategy has nothing to start. */
  protected boolean onLoginButtonClick(View v, BaseLoginStrategy strategy) {
    return strategy == null;
  }

  @Override
  public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {
    // the account module logs in next; its answer comes to loginCallback
  }

  @Override
  public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
    // The strategy produced no server response, so result is null.
    onLoginError(loginErr, loginParams, null);
  }

  protected abstract void onLoginComplete(int code, Map<String, String> loginParams, JSONObject result);

  protected abstract void onLoginError(int code, Map<String, String> loginParams, JSONObject result);
}
