package com.galnotra.sdk.base.strategy.login.quick;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * Quick (guest) login: the credential is the device id, which the account module sends to the
 * server.
 */
public class QuickLoginStrategy extends BaseLoginStrategy {

  protected QuickLoginStrategy(Activity activity, LoginType type, LoginListener listener) {
    super(activity, type, listener);
  }

  /** Quick login starts from the auto-login screen and has no button. */
  @Override
  protected View createLoginButton(int requestCode) {
    return null;
  }

  @Override
  protected void doLogin(Map<String, String> params) {
    Activity activity = getActivity();
    if (activity == null) {
      notifyResult(false, -1, params);
      return;
    }
    params.put("device_id", DeviceUtils.getDeviceId(activity));
    notifyResult(true, 0, params);
  }
}
