package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galnotra.sdk.AccountModule;
import com.galnotra.sdk.BaseStrategy;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the credentials of one login type and reports them to its listener (main thread); after
 * startLogin the account module logs in with them, after startBind it binds them.
 */
public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.LoginListener, LoginType> {
  public static final int MODE_LOGIN = 0;
  public static final int MODE_BIND = 1;
  public static final int MODE_REAUTH = 2;

  /** Result sink of a strategy; it gets the results through the sub-interface it implements. */
  public interface LoginListener {
  }

  public interface LoginResultListener extends LoginListener {
    void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy);

    void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy);
  }

  /** Results of startBind and startActionReAuth; onAuthFailed gets the error code. */
  public interface AuthListener extends LoginListener {
    void onAuthSuccess(int loginMode, Map<String, String> bundle, BaseLoginStrategy strategy);

    void onAuthFailed(int loginErr, Map<String, String> bundle, BaseLoginStrategy strategy);
  }

  /** Outcome of one doAction: 0 success, -1 error or unavailable, -20 cancelled. */
  public interface ActionCallback {
    void onResult(boolean success, int code, Bundle data);
  }

  /** Login info set by the caller; strategies add the third-party ids they obtain. */
  protected final Bundle loginInfo = new Bundle();
  /** When set, a failure is also shown to the user. */
  protected boolean notifyOnFailure = false;

  private int mode = MODE_LOGIN;
  private int action;
  private Bundle actionExtras;

  protected BaseLoginStrategy(Activity activity, LoginType type, LoginListener listener) {
    super(activity, type, listener);
  }

  protected abstract View createLoginButton(int requestCode);

  /** The strategy's login button, for screens outside this package. */
  public final View getLoginButton(int requestCode) {
    return createLoginButton(requestCode);
  }

  public String getLoginName() {
    return type == null ? null : type.name();
  }

  public BaseLoginStrategy setLoginInfo(Map<String, String> info) {
    for (Map.Entry<String, String> entry : info.entrySet()) {
      loginInfo.putString(entry.getKey(), entry.getValue());
    }
    return this;
  }

  public void startLogin() {
    start(MODE_LOGIN);
  }

  public void startBind() {
    start(MODE_BIND);
  }

  public void startActionReAuth(int action, Bundle extras) {
    this.action = action;
    this.actionExtras = extras;
    start(MODE_REAUTH);
  }

  private void start(int mode) {
    this.mode = mode;
    Map<String, String> info = new HashMap<String, String>();
    for (String key : loginInfo.keySet()) {
      info.put(key, loginInfo.getString(key));
    }
    doLogin(info);
  }

  protected void doLogin(Map<String, String> params) {
    login(params);
  }

  /** A strategy overrides doLogin or login; one that does neither cannot log in. */
  protected void login(Map<String, String> params) {
    notifyResult(false, -1, params);
  }

  public void doAction(int actionType, Bundle extras, ActionCallback callback) {
    if (callback != null) {
      callback.onResult(false, -1, null);
    }
  }

  /** Called after a login started by startActionReAuth has finished. */
  protected void onActionResult(boolean done, int code, int action, Bundle extras) {
  }

  /**
   * Reports the third-party step to the listener on the main thread, then hands a successful login
   * or bind to the account module.
   */
  public void notifyResult(final boolean success, final int errCode, Map<String, String> result) {
    final Map<String, String> params = result == null ? new HashMap<String, String>()
        : new HashMap<String, String>(result);
    params.put("type", String.valueOf(type.getLoginType()));
    params.put("auth_type", String.valueOf(type.getAuthType()));
    final int mode = this.mode;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        deliver(mode, success, errCode, params);
      }
    });
  }

  private void deliver(int mode, boolean success, int code, Map<String, String> params) {
    if (callback instanceof LoginResultListener) {
      LoginResultListener listener = (LoginResultListener) callback;
      if (success) {
        listener.onLoginSuccess(type.getAuthType(), params, this);
      } else {
        listener.onLoginFailed(code, params, this);
      }
    } else if (callback instanceof AuthListener) {
      AuthListener listener = (AuthListener) callback;
      if (success) {
        listener.onAuthSuccess(mode, params, this);
      } else {
        listener.onAuthFailed(code, params, this);
      }
    }
    AccountModule account = (AccountModule) SdkManager.getInstance().getModule(0);
    if (mode == MODE_REAUTH) {
      onActionResult(success, code, action, actionExtras);
    } else if (success && mode == MODE_BIND) {
      account.bind(params);
    } else if (success) {
      account.login(params);
    }
  }
}
