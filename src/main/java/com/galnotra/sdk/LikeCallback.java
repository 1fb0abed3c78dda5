/*
 * Passes a completed Like dialog's data Bundle through unchanged as the strategy's success data.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.share.internal.LikeDialog;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public class LikeCallback extends FacebookActionCallback<LikeDialog.Result> {
  public LikeCallback(FacebookLoginStrategy owner) {
    super(owner);
  }

  @Override
  protected Bundle toBundle(LikeDialog.Result result) {
    return result.getData();
  }
}
