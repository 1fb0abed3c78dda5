/*
 * Runs with a transparent window. onCreate reads bind_type, registers bindCallback with the SDK
 * and asks LoginStrategies for a strategy to startBind. With no strategy, it fails at once with
 * code -1. A strategy success only shows the binding dialog; the account module's answer through
 * bindCallback ends the screen. Both end paths dismiss the dialog, send one broadcast and finish.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.AutoLoginCallback;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.LoginHelper;
import com.galnotra.sdk.LoginResult;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Binds the credential of "bind_type" (a LoginType) to the current account: the strategy signs in,
 * the account module binds, and the game gets broadcast type 4 (success with the account, or
 * failure with the code).
 */
public class BindActivity extends BaseActivity implements BaseLoginStrategy.LoginResultListener {

  protected Dialog bindingDialog;
  protected BaseLoginStrategy currentStrategy;
  protected LoginType bindType;

  private final AutoLoginCallback bindCallback = new AutoLoginCallback() {
    @Override
    public void onAuthSuccess(LoginResult result) {
      broadcastBindSuccess();
    }

    @Override
    public void onAuthFailed(LoginResult result) {
      onBindError(result.getCode(), result.isTokenFound());
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparent(true);
    super.onCreate(savedInstanceState);
    bindingDialog = LoginHelper.loadingDialog(this);
    bindType = (LoginType) getIntent().getSerializableExtra("bind_type");
    // Registered before the strategy starts, so a quick bind answer is not missed. It is removed
    // in onDestroy.
    SdkManager.getInstance().addObserver(bindCallback, 0);
    currentStrategy = LoginStrategies.createStrategy(this, bindType, this);
    if (currentStrategy == null) {
      // No strategy exists for this bind type: report failure with -1 and finish without starting
      // anything.
      onBindError(-1, false);
    } else {
      currentStrategy.startBind();
    }
  }

  @Override
  protected void onDestroy() {
    SdkManager.getInstance().removeObserver(bindCallback);
    bindingDialog.dismiss();
    super.onDestroy();
  }

  /** The credential is there; the account module binds it next. */
  @Override
  public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {
    // The dialog stays up until bindCallback delivers the server's answer.
    bindingDialog.show();
  }

  @Override
  public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
    onBindError(loginErr, false);
  }

  /** tokenFound: the third-party credential was obtained and the server refused the bind. */
  protected void onBindError(int loginErr, boolean tokenFound) {
    bindingDialog.dismiss();
    // The error is shown to the player before the broadcast is sent and the activity closes.
    LoginHelper.showLoginError(this, loginErr);
    // setPackage limits the broadcast to this app. type 4 marks a bind result, and login_type
    // carries the requested bind type, which is null if the extra was missing.
    Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
    intent.putExtra("type", 4);
    intent.putExtra("success", false);
    intent.putExtra("login_type", bindType);
    intent.putExtra("", loginErr);
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
    finish();
  }

  private void broadcastBindSuccess() {
    bindingDialog.dismiss();
    // After a successful bind, the current user supplies the uid and token. Here login_type comes
    // from the user rather than from bind_type.
    User user = ((AccountProvider) SdkManager.getInstance().getModule(0)).getCurrentUser();
    Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
    intent.putExtra("type", 4);
    intent.putExtra("success", true);
    intent.putExtra("uid", user.getAppUid());
    intent.putExtra("token", user.getAppToken());
    intent.putExtra("login_type", user.getLoginType());
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
    finish();
  }
}
