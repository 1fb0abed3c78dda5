package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;

import java.util.Map;

/** The outcome of one server login or bind, as the account module reports it. */
public class LoginResult {
  private final boolean success;
  private final int code;
  private final LoginType loginType;
  private final Map<String, String> params;
  private final JSONObject response;
  private final boolean tokenFound;

  public LoginResult(boolean success, int code, LoginType loginType, Map<String, String> params,
      JSONObject response, boolean tokenFound) {
    this.success = success;
    this.code = code;
    this.loginType = loginType;
    this.params = params;
    this.response = response;
    this.tokenFound = tokenFound;
  }

  public boolean isSuccess() {
    return success;
  }

  /** 0 on success, else the server's error code, or -1 when it could not be reached. */
  public int getCode() {
    return code;
  }

  public LoginType getLoginType() {
    return loginType;
  }

  /** The login params, with "type" and "auth_type"; null when there was nothing to log in with. */
  public Map<String, String> getParams() {
    return params;
  }

  public JSONObject getResponse() {
    return response;
  }

  /** True when a third-party credential (token) was obtained for the request. */
  public boolean isTokenFound() {
    return tokenFound;
  }
}
