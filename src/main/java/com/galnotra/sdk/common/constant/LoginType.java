package com.galnotra.sdk.common.constant;

/** 登录方式. Each type carries the (type, auth_type) pair sent in login params and to JNI. */
public enum LoginType {
  TYPE_NONE(-1, -1),
  TYPE_QUICK_LOGIN(1, 0),
  TYPE_LILITH_LOGIN(2, 0),
  TYPE_MOBILE_LOGIN(3, 0),
  TYPE_FACEBOOK_LOGIN(4, 1),
  TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, 2),
  TYPE_WECHAT_LOGIN(4, 3),
  TYPE_QQ_LOGIN(4, 4),
  TYPE_AUTO_LOGIN(5, 0),
  TYPE_VK_LOGIN(4, 5),
  TYPE_GOOGLE_LOGIN(4, 6);

  private final int loginType;
  private final int authType;

  LoginType(int loginType, int authType) {
    this.loginType = loginType;
    this.authType = authType;
  }

  public int getLoginType() {
    return loginType;
  }

  public int getAuthType() {
    return authType;
  }

  /** Never null: an unknown pair gives TYPE_NONE. */
  public static LoginType parseValue(int type, int authType) {
    for (LoginType t : values()) {
      if (t.loginType == type && t.authType == authType) {
        return t;
      }
    }
    return TYPE_NONE;
  }
}
