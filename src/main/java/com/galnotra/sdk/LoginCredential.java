package com.galnotra.sdk;

/** A third-party id and access token saved for an account. */
public class LoginCredential {
  private final String openId;
  private final String token;

  public LoginCredential(String openId, String token) {
    this.openId = openId;
    this.token = token;
  }

  public String getOpenId() {
    return openId;
  }

  public String getToken() {
    return token;
  }
}
