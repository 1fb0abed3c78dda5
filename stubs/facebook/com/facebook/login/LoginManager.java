// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: login hands over to the Facebook
// app with startActivityForResult; the app's answer (user id, access token, granted scopes) comes back
// through the host activity's result and CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {
  public static final int REQUEST_CODE = 64206;
  public static final String ACTION_LOGIN = "com.facebook.katana.ProxyAuth";

  private static final LoginManager INSTANCE = new LoginManager();

  private List<String> requested = new ArrayList<String>();

  public static LoginManager getInstance() {
    return INSTANCE;
  }

  /**
   * Clears only the token; the SDK's logOut also clears the current Profile.
   */
  public void logOut() {
    AccessToken.setCurrentAccessToken(null);
  }

  public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
    ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
      @Override
      public boolean onActivityResult(int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error != null) {
          callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK) {
          callback.onCancel();
        } else if (TextUtils.isEmpty(token)) {
          callback.onError(new FacebookException("No access token in the login result"));
        } else {
          String granted = data.getStringExtra("granted_scopes");
          AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"),
              new HashSet<String>(granted == null ? requested : Arrays.asList(granted.split(","))));
          AccessToken.setCurrentAccessToken(accessToken);
          callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
      }
    });
  }

  /**
   * Unlike the SDK, nothing rejects publish permissions, and there is no web-login fallback when
   * the Facebook app is missing; the intent always targets the app.
   */
  public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    requested = new ArrayList<String>(permissions);
    Intent intent = new Intent(ACTION_LOGIN).setPackage(FacebookSdk.APP_PACKAGE);
    intent.putExtra("scope", TextUtils.join(",", permissions));
    activity.startActivityForResult(intent, REQUEST_CODE);
  }
}
