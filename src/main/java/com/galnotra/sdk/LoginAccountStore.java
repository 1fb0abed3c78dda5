/*
 * Keeps login state in one private SharedPreferences file: auto-login fields under "auto." keys, a
 * "logged_in" flag, and per-account credentials under keys built by credentialKey. Writes use
 * apply, which commits to disk in the background, but reads right after see the new in-memory
 * values.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Store 0: the account saved for auto login and the third-party credentials saved per account and
 * login type, in SharedPreferences.
 */
public class LoginAccountStore {
  private static final String PREFS = "lilith_sdk_login_accounts";

  private final SharedPreferences prefs;

  public LoginAccountStore(Context context) {
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /** Returns null when nothing is stored. */
  public LoginCredential getCredential(long uid, LoginType type) {
    String key = credentialKey(uid, type);
    String openId = prefs.getString(key + ".open_id", null);
    String token = prefs.getString(key + ".token", null);
    // Either field alone is enough to return a credential, so one of its values may be null.
    return openId == null && token == null ? null : new LoginCredential(openId, token);
  }

  public void saveCredential(long uid, LoginType type, LoginCredential credential) {
    String key = credentialKey(uid, type);
    prefs.edit().putString(key + ".open_id", credential.getOpenId())
        .putString(key + ".token", credential.getToken()).apply();
  }

  public void saveAutoLogin(User user) {
    // The login type is stored as its two ints so that getAutoLoginType can rebuild it with
    // LoginType.parseValue.
    prefs.edit().putLong("auto.uid", user.getAppUid())
        .putString("auto.token", user.getAppToken())
        .putInt("auto.type", user.getLoginType().getLoginType())
        .putInt("auto.auth_type", user.getLoginType().getAuthType())
        .putBoolean("logged_in", true).apply();
  }

  public long getAutoLoginUid() {
    return prefs.getLong("auto.uid", 0);
  }

  public String getAutoLoginToken() {
    return prefs.getString("auto.token", null);
  }

  public LoginType getAutoLoginType() {
    // With nothing stored, both ints are -1 and are passed to parseValue as they are.
    return LoginType.parseValue(prefs.getInt("auto.type", -1), prefs.getInt("auto.auth_type", -1));
  }

  public void clearAutoLogin() {
    // logged_in is left set, and hasLoggedIn relies on that.
    prefs.edit().remove("auto.uid").remove("auto.token").remove("auto.type")
        .remove("auto.auth_type").apply();
  }

  /** True once an account was saved on this device, even if auto login was cleared since. */
  public boolean hasLoggedIn() {
    return prefs.getBoolean("logged_in", false);
  }

  private static String credentialKey(long uid, LoginType type) {
    // For example, uid 42 with login type 3 and auth type 0 gives "cred.42.3.0", so each account
    // and login-type pair has its own entry.
    return "cred." + uid + "." + type.getLoginType() + "." + type.getAuthType();
  }
}
