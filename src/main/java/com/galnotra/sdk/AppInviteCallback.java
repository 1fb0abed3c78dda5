/*
 * Gives FacebookActionCallback the Bundle of an app-invite dialog result by returning the result's
 * own data.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.share.widget.AppInviteDialog;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public class AppInviteCallback extends FacebookActionCallback<AppInviteDialog.Result> {
  public AppInviteCallback(FacebookLoginStrategy owner) {
    super(owner);
  }

  @Override
  protected Bundle toBundle(AppInviteDialog.Result result) {
    return result.getData();
  }
}
