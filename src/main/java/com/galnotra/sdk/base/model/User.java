/*
 * Serializable record of a logged-in session. Every field is final and set by the constructor
 * except the public userInfo, which can be replaced later.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;

/** The logged-in account: app uid and token from the server, the login type of the session. */
public class User implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long appUid;
  private final String appToken;
  private final LoginType loginType;
  private final boolean safe;
  /**
   * Public and non-final, unlike the other fields; the constructor stores it as given, null
   * included.
   */
  public UserInfo userInfo;

  public User(long appUid, String appToken, LoginType loginType, boolean safe, UserInfo userInfo) {
    this.appUid = appUid;
    this.appToken = appToken;
    this.loginType = loginType;
    this.safe = safe;
    this.userInfo = userInfo;
  }

  public long getAppUid() {
    return appUid;
  }

  public String getAppToken() {
    return appToken;
  }

  public LoginType getLoginType() {
    return loginType;
  }

  public boolean isSafe() {
    return safe;
  }
}
