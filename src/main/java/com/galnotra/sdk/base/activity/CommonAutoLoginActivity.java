package com.galnotra.sdk.base.activity;

import android.app.Dialog;
import android.os.Bundle;

import com.galnotra.sdk.AccountModule;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginHelper;
import com.galnotra.sdk.LoginResult;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Login without a screen: auto login with the saved account, else quick login once
 * canStartRegister() allows; results come to onAutoLoginSuccess / onAutoLoginFailed.
 */
public abstract class CommonAutoLoginActivity extends BaseActivity {

  protected Dialog progressDialog;

  protected final LoginCallback loginCallback = new LoginCallback() {
    @Override
    public void onLoginSuccess(LoginResult result) {
      onAutoLoginSuccess(result.getParams());
    }

    @Override
    public void onLoginFailed(LoginResult result) {
      onAutoLoginFailed(result.getCode(), result.getParams());
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparent(true);
    super.onCreate(savedInstanceState);
    progressDialog = LoginHelper.loadingDialog(this);
    registerLoginCallback(loginCallback, 0);
    progressDialog.show();
    AccountModule account = (AccountModule) SdkManager.getInstance().getModule(0);
    if (!account.autoLogin() && canStartRegister()) {
      BaseLoginStrategy strategy = LoginStrategies.createStrategy(this,
          LoginType.TYPE_QUICK_LOGIN, getStrategyListener());
      if (strategy == null) {
        onAutoLoginFailed(-1, null);
      } else {
        strategy.startLogin();
      }
    }
  }

  @Override
  protected void onDestroy() {
    progressDialog.dismiss();
    super.onDestroy();
  }

  /** The login is done; the subclass reports it. */
  protected void onAutoLoginSuccess(Map<String, String> loginParams) {
    progressDialog.dismiss();
  }

  /** loginParams is null when there was nothing to log in with. */
  protected void onAutoLoginFailed(int loginErr, Map<String, String> loginParams) {
    progressDialog.dismiss();
  }

  /** Whether a first quick login (a registration) may start now. */
  protected boolean canStartRegister() {
    return true;
  }

  /** The listener of the strategies this screen creates. */
  protected abstract BaseLoginStrategy.LoginResultListener getStrategyListener();
}
