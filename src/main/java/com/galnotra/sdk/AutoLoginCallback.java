package com.galnotra.sdk;

/**
 * Receives the results of binding a third-party credential to the current account while it is added
 * with SdkManager.addObserver.
 */
public interface AutoLoginCallback {
  void onAuthSuccess(LoginResult result);

  /** A credential that belongs to another account fails with 114 and isTokenFound() true. */
  void onAuthFailed(LoginResult result);
}
