package com.galnotra.sdk;

/**
 * Receives the results of the account module's server logins (login, switch, auto login) while it
 * is registered with AccountModule.registerLoginCallback.
 */
public interface LoginCallback {
  void onLoginSuccess(LoginResult result);

  void onLoginFailed(LoginResult result);
}
