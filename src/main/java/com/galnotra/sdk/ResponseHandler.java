/*
 * Reads the code field of the server's reply to a token sync. Any value but 0, including the -1
 * used when code is absent, is logged as a failure naming the manager's class; 0 is logged as
 * success.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONObject;

/** Takes the server's answer to the Facebook token sync; a failure is logged. */
public class ResponseHandler {
  private static final String TAG = "ResponseHandler";

  private final FacebookLoginManager manager;

  public ResponseHandler(FacebookLoginManager manager) {
    this.manager = manager;
  }

  public void onResponse(JSONObject response) {
    int code = response.optInt("code", -1);
    if (code != 0) {
      LogUtils.re(TAG, manager.getClass().getSimpleName() + " token sync failed, code = " + code);
    } else {
      LogUtils.d(TAG, "token synced");
    }
  }
}
