package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * After the previous authorization was revoked (which fails when nobody was signed in), starts
 * the Google sign-in screen.
 */
public class SignOutResultCallback implements ResultCallback<Status> {
  private final GoogleLoginStrategy owner;

  public SignOutResultCallback(GoogleLoginStrategy owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(Status status) {
    Activity activity = owner.getActivity();
    if (activity == null) {
      owner.notifyResult(false, -1, owner.extras);
      return;
    }
    activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(owner.apiClient),
        GoogleLoginStrategy.REQUEST_SIGN_IN);
  }
}
