/*
 * Handles the account side of the SDK: auto login with the saved uid and token, login with a
 * strategy's params, binding a credential to the current account, and releasing the quick-login
 * account. Each request goes through post(), which adds the common params and calls the server on
 * the network handler, then runs the reply on the main handler. A successful login or auto login
 * stores the user, both in currentUser and as the saved auto-login account, before any callback is
 * told. Callbacks therefore already see the new user. Login results go to the LoginCallbacks and
 * bind results to the AutoLoginCallbacks, each in list order.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Module 0: logs in, auto logs in and binds with the game server, keeps the current user and the
 * saved account (store 0); results go to LoginCallbacks and AutoLoginCallbacks on the main thread.
 */
public class AccountModule extends BaseModule implements AccountProvider {
  private static final String TAG = "AccountModule";

  /**
   * Copy-on-write lists let a callback unregister itself during a notification without disturbing
   * the loop that is calling it.
   */
  private final List<LoginCallback> loginCallbacks = new CopyOnWriteArrayList<LoginCallback>();
  private final List<AutoLoginCallback> observers = new CopyOnWriteArrayList<AutoLoginCallback>();
  /**
   * volatile so a read on another thread sees the latest user written by a reply.
   */
  private volatile User currentUser;

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {
    loginCallbacks.clear();
    observers.clear();
    // This leaves the saved auto-login account in store 0 untouched.
    currentUser = null;
  }

  @Override
  public User getCurrentUser() {
    return currentUser;
  }

  @Override
  public long getCurrentUserId() {
    User user = currentUser;
    return user == null ? 0 : user.getAppUid();
  }

  @Override
  public void clearAutoLogin() {
    store().clearAutoLogin();
  }

  public boolean isFirstLogin() {
    return !store().hasLoggedIn();
  }

  /** index: position in the notification order (0 first); a callback is held once. */
  public void registerLoginCallback(LoginCallback callback, int index) {
    if (!loginCallbacks.contains(callback)) {
      // The index is clamped into the list: with two callbacks held, 5 appends at position 2 and
      // -3 inserts at 0.
      loginCallbacks.add(Math.max(0, Math.min(index, loginCallbacks.size())), callback);
    }
  }

  public void unregisterLoginCallback(LoginCallback callback) {
    loginCallbacks.remove(callback);
  }

  public void addObserver(AutoLoginCallback observer, int index) {
    if (!observers.contains(observer)) {
      observers.add(Math.max(0, Math.min(index, observers.size())), observer);
    }
  }

  public void removeObserver(AutoLoginCallback observer) {
    observers.remove(observer);
  }

  /** Logs in with the saved account; the result has the params type 5 / auth_type 0. */
  public boolean autoLogin() {
    LoginAccountStore store = store();
    final LoginType savedType = store.getAutoLoginType();
    String token = store.getAutoLoginToken();
    // Returns false without any request when nothing is saved. True only means the request was
    // sent; the outcome comes later through the LoginCallbacks.
    if (store.getAutoLoginUid() == 0 || TextUtils.isEmpty(token)) {
      return false;
    }
    final Map<String, String> params = new HashMap<String, String>();
    // These params go only to the callbacks; the request itself carries just the saved uid and
    // token.
    params.put("type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getLoginType()));
    params.put("auth_type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getAuthType()));
    Map<String, String> request = new HashMap<String, String>();
    request.put("uid", String.valueOf(store.getAutoLoginUid()));
    request.put("token", token);
    post("account/auto", request, new Reply() {
      @Override
      public void onReply(int code, JSONObject json) {
        if (code == 0) {
          // The user keeps the saved login type, while the reported result names auto login.
          setCurrentUser(userFrom(json, savedType));
        }
        notifyLogin(new LoginResult(code == 0, code, LoginType.TYPE_AUTO_LOGIN, params, json, false));
      }
    });
    return true;
  }

  /**
   * Logs in (or switches account) with a strategy's params: "type", "auth_type" and the
   * credential ("device_id" for quick login, "player_id" and "pass" for a third party).
   */
  public void login(final Map<String, String> params) {
    final LoginType type = typeOf(params);
    // The request is a copy because the common params are added to it on the network thread.
    // params stays as the strategy gave it, for saving the credential and for the result.
    post("account/login", new HashMap<String, String>(params), new Reply() {
      @Override
      public void onReply(int code, JSONObject json) {
        if (code == 0) {
          User user = userFrom(json, type);
          setCurrentUser(user);
          saveCredential(user.getAppUid(), type, params);
          if (type == LoginType.TYPE_FACEBOOK_LOGIN) {
            SdkManager.getInstance().getModule(4).invoke("doAfterLogin");
          }
        }
        notifyLogin(new LoginResult(code == 0, code, type, params, json, hasToken(params)));
      }
    });
  }

  /** Binds a strategy's third-party credential to the current account. */
  public void bind(final Map<String, String> params) {
    final LoginType type = typeOf(params);
    // The user is captured now, so the reply works on the account that was current when the bind
    // began. With no user, uid "0" and an empty token are sent.
    final User user = currentUser;
    Map<String, String> request = new HashMap<String, String>(params);
    request.put("uid", String.valueOf(user == null ? 0 : user.getAppUid()));
    request.put("token", user == null ? "" : user.getAppToken());
    post("account/bind", request, new Reply() {
      @Override
      public void onReply(int code, JSONObject json) {
        if (code == 0) {
          // The account keeps its own login type; the bound type only goes into the saved
          // credential.
          setCurrentUser(userFrom(json, user.getLoginType()));
          saveCredential(user.getAppUid(), type, params);
        }
        LoginResult result = new LoginResult(code == 0, code, type, params, json, hasToken(params));
        // Bind results reach only the observers, never the LoginCallbacks.
        for (AutoLoginCallback observer : observers) {
          if (code == 0) {
            observer.onAuthSuccess(result);
          } else {
            observer.onAuthFailed(result);
          }
        }
      }
    });
  }

  /** Frees this device's quick-login account on the server, so quick login makes a new one. */
  @Override
  public void releaseQuickLoginAccount(final BundleCallback callback) {
    Map<String, String> request = new HashMap<String, String>();
    request.put("uid", String.valueOf(getCurrentUserId()));
    request.put("token", currentUser == null ? "" : currentUser.getAppToken());
    request.put("device_id", DeviceUtils.getDeviceId(SdkManager.getInstance().getApplicationContext()));
    post("account/release", request, new Reply() {
      @Override
      public void onReply(int code, JSONObject json) {
        try {
          if (callback != null) {
            // The callback gets only the success flag, the code and an empty Bundle; the reply
            // JSON is not passed on.
            callback.onResult(code == 0, code, new Bundle());
          }
        } catch (RemoteException e) {
          LogUtils.w(TAG, "warning:", e);
        }
      }
    });
  }

  private interface Reply {
    void onReply(int code, JSONObject json);
  }

  /** Posts on the network thread and answers on the main thread. */
  private void post(final String path, final Map<String, String> request, final Reply reply) {
    final ThreadManager threads = SdkManager.getInstance().getThreadManager();
    threads.getNetworkHandler().post(new Runnable() {
      @Override
      public void run() {
        SdkManager.getInstance().appendCommonParams(request);
        final JSONObject json = SdkManager.getInstance().post(path, request);
        threads.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            // A reply without "code" counts as -1, so it is reported as a failure.
            reply.onReply(json.optInt("code", -1), json);
          }
        });
      }
    });
  }

  private void setCurrentUser(User user) {
    currentUser = user;
    // Saving here makes this account the one the next autoLogin uses.
    store().saveAutoLogin(user);
  }

  private void notifyLogin(LoginResult result) {
    for (LoginCallback callback : loginCallbacks) {
      if (result.isSuccess()) {
        callback.onLoginSuccess(result);
      } else {
        callback.onLoginFailed(result);
      }
    }
  }

  private void saveCredential(long uid, LoginType type, Map<String, String> params) {
    if (hasToken(params)) {
      store().saveCredential(uid, type, new LoginCredential(params.get("player_id"), params.get("pass")));
    }
  }

  private static boolean hasToken(Map<String, String> params) {
    // Decided by "pass" alone. Quick-login params, which carry "device_id" instead, give false, so
    // no credential is saved for them.
    return !TextUtils.isEmpty(params.get("pass"));
  }

  private static LoginAccountStore store() {
    return (LoginAccountStore) SdkManager.getInstance().getStore(0);
  }

  private static LoginType typeOf(Map<String, String> params) {
    try {
      // A missing or non-numeric "type" or "auth_type" makes parseInt throw, which gives
      // TYPE_NONE. For example, an absent auth_type is null, which parseInt rejects.
      return LoginType.parseValue(Integer.parseInt(params.get("type")), Integer.parseInt(params.get("auth_type")));
    } catch (NumberFormatException e) {
      return LoginType.TYPE_NONE;
    }
  }

  /** The server's answer: uid, token, new_reg, safe and the linked login types. */
  private static User userFrom(JSONObject json, LoginType type) {
    List<LoginType> linked = new ArrayList<LoginType>();
    JSONArray array = json.optJSONArray("linked");
    // Without a "linked" array the list stays empty.
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject item = array.optJSONObject(i);
      // An entry that lacks "type" or "auth_type" is parsed with -1 in its place.
      linked.add(LoginType.parseValue(item.optInt("type", -1), item.optInt("auth_type", -1)));
    }
    // Missing fields fall back to the JSON defaults: uid 0, an empty token, and safe and new_reg
    // false.
    return new User(json.optLong("uid"), json.optString("token"), type, json.optBoolean("safe"),
        new UserInfo(json.optBoolean("new_reg"), linked));
  }
}
