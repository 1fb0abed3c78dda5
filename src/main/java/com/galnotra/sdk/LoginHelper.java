package com.galnotra.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.HashMap;
import java.util.Map;

/** Messages and the progress dialog the login screens show. */
public final class LoginHelper {

  private LoginHelper() {
  }

  /** The SDK screens' "connecting" progress dialog; only the code closes it. */
  public static ProgressDialog loadingDialog(Context context) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(context.getString(R.string.lilith_sdk_abroad_connecting));
    dialog.setCancelable(false);
    return dialog;
  }

  /** Returns checked; when the terms are not accepted the user is told to accept them first. */
  public static boolean isProtocolAccepted(Context context, boolean checked) {
    if (!checked) {
      Toast.makeText(context, R.string.lilith_sdk_protocol_not_accepted, Toast.LENGTH_SHORT).show();
    }
    return checked;
  }

  /**
   * Shows the message for an SDK error code: -20 cancelled, -22 Play services missing, any other
   * code as a failure with its number.
   */
  public static void showLoginError(Context context, int code) {
    String msg;
    switch (code) {
      case -20:
        msg = context.getString(R.string.lilith_sdk_login_error_cancel);
        break;
      case -22:
        msg = context.getString(R.string.lilith_sdk_login_error_play_services);
        break;
      default:
        msg = context.getString(R.string.lilith_sdk_login_error, code);
        break;
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Logs in with a credential a strategy obtained (switching to the account that owns it); the
   * result goes to the registered LoginCallbacks.
   */
  public static void loginWith(Map<String, String> params, BaseLoginStrategy strategy) {
    Map<String, String> login = new HashMap<String, String>(params);
    login.put("type", String.valueOf(strategy.getType().getLoginType()));
    login.put("auth_type", String.valueOf(strategy.getType().getAuthType()));
    ((AccountModule) SdkManager.getInstance().getModule(0)).login(login);
  }
}
