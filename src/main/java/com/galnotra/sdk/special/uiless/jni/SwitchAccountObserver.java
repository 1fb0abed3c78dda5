/*
 * Forwards the switch-account results from the UI-less SDK observer to the JNI bridge, one
 * callSwitchFinished call per result.
 */
package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

class SwitchAccountObserver extends UILessSDKObserver {
  final UILessJniBridge bridge;

  SwitchAccountObserver(UILessJniBridge bridge) {
    this.bridge = bridge;
  }

  @Override
  protected void onSwitchAccountFinish(long uid, String token, LoginType type) {
    // A null type is reported as TYPE_NONE, so the bridge always gets login and auth type values.
    if (type == null) {
      type = LoginType.TYPE_NONE;
    }
    // Success sends code 0, no message and the uid as a decimal string, while failure sends the
    // observer's code with a null uid and token.
    bridge.callSwitchFinished(true, 0, null, type.getLoginType(), type.getAuthType(),
        String.valueOf(uid), token);
  }

  @Override
  protected void onSwitchAccountFailed(LoginType type, int code) {
    if (type == null) {
      type = LoginType.TYPE_NONE;
    }
    bridge.callSwitchFinished(false, code, "Switch failed", type.getLoginType(),
        type.getAuthType(), null, null);
  }

}
