/*
 * Builds the request for account/fb_token from the caller's parameters, the current account's
 * credentials and the common parameters, posts it, and hands the server's answer to the response
 * handler.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import java.util.HashMap;
import java.util.Map;

/** Sends the current account's Facebook token to the game server (work thread). */
public class TokenPostTask implements Runnable {
  private final FacebookLoginManager manager;
  private final Map<String, String> params;
  private final ResponseHandler handler;

  public TokenPostTask(FacebookLoginManager manager, Map<String, String> params, ResponseHandler handler) {
    this.manager = manager;
    this.params = params;
    this.handler = handler;
  }

  @Override
  public void run() {
    // Copying the map leaves the caller's map unchanged.
    Map<String, String> request = new HashMap<String, String>(params);
    User user = ((AccountProvider) SdkManager.getInstance().getModule(0)).getCurrentUser();
    // With no current user, the request is sent without uid and app_token.
    if (user != null) {
      request.put("uid", String.valueOf(user.getAppUid()));
      request.put("app_token", user.getAppToken());
    }
    SdkManager.getInstance().appendCommonParams(request);
    handler.onResponse(SdkManager.getInstance().post("account/fb_token", request));
  }
}
