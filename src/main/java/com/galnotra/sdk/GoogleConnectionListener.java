/*
 * Routes the host activity's results to a GoogleLoginStrategy. A sign-in result puts player_id and
 * pass into the strategy's extras and reports success, or hands the status to the strategy. An
 * error-resolution result either reconnects the client or reports failure. Returning true marks a
 * result as handled; any other request code returns false.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * The sign-in and error-resolution results of a GoogleLoginStrategy, taken only while its own
 * client is connected.
 */
public class GoogleConnectionListener extends ActivityListener {
  private final GoogleLoginStrategy owner;

  public GoogleConnectionListener(GoogleLoginStrategy owner, String activityClassName) {
    super(activityClassName);
    this.owner = owner;
  }

  @Override
  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Only the strategy whose client is connected started the sign-in screen.
    if (requestCode == GoogleLoginStrategy.REQUEST_SIGN_IN && owner.apiClient.isConnected()) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      GoogleSignInAccount account = result == null ? null : result.getSignInAccount();
      // Success needs a result, a success status and an account. Otherwise handleStatus gets the
      // status, or null when the intent held no result.
      if (result != null && result.isSuccess() && account != null) {
        owner.extras.put("player_id", account.getId());
        owner.extras.put("pass", account.getIdToken());
        owner.notifyResult(true, 0, owner.extras);
      } else {
        owner.handleStatus(result == null ? null : result.getStatus());
      }
      return true;
    }
    if (requestCode == GoogleLoginStrategy.REQUEST_RESOLVE_ERROR) {
      // Resolution results are taken whether or not the client is connected. RESULT_OK retries the
      // connection, and any other result code reports failure -1 with the current extras.
      if (resultCode == Activity.RESULT_OK) {
        owner.connectGoogleClient();
      } else {
        owner.notifyResult(false, -1, owner.extras);
      }
      return true;
    }
    return false;
  }
}
