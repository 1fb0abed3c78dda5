// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi: sign-in is
// Play services' screen, started with startActivityForResult; its answer (account id, id token, email,
// name, or a status code) comes back in the result Intent that the host delivers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
  String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

  Intent getSignInIntent(GoogleApiClient client);

  PendingResult<Status> revokeAccess(GoogleApiClient client);

  GoogleSignInResult getSignInResultFromIntent(Intent data);

  final class Impl implements GoogleSignInApi {
    /** The account signed in on this device through the API, until its access is revoked. */
    private GoogleSignInAccount signedIn;

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
      GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
      Intent intent = new Intent(ACTION_SIGN_IN).setPackage(GoogleApiClient.GMS_PACKAGE);
      intent.putExtra("server_client_id", options.getServerClientId());
      intent.putExtra("request_email", options.isEmailRequested());
      intent.putExtra("request_profile", options.isProfileRequested());
      return intent;
    }

    @Override
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
      int code = client.isConnected() && signedIn != null ? Status.SUCCESS : Status.SIGN_IN_REQUIRED;
      signedIn = null;
      return new PendingResult<Status>(new Status(code));
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
      if (data == null) {
        return new GoogleSignInResult(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
      }
      String id = data.getStringExtra("id");
      int code = data.getIntExtra("status_code",
          id == null ? GoogleSignInStatusCodes.SIGN_IN_FAILED : Status.SUCCESS);
      GoogleSignInAccount account = null;
      if (code == Status.SUCCESS) {
        account = new GoogleSignInAccount(id, data.getStringExtra("id_token"),
            data.getStringExtra("email"), data.getStringExtra("display_name"));
        signedIn = account;
      }
      return new GoogleSignInResult(new Status(code), account);
    }
  }
}
