// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
  private final Status status;
  private final GoogleSignInAccount account;

  public GoogleSignInResult(Status status, GoogleSignInAccount account) {
    this.status = status;
    this.account = account;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  public boolean isSuccess() {
    return status.isSuccess();
  }

  public GoogleSignInAccount getSignInAccount() {
    return account;
  }
}
