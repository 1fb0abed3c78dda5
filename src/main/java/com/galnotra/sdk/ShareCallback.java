/*
 * Turns a finished Facebook share into a Bundle for the owning login strategy's callback, with the
 * post id under "post_id".
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.share.Sharer;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public class ShareCallback extends FacebookActionCallback<Sharer.Result> {
  public ShareCallback(FacebookLoginStrategy owner) {
    super(owner);
  }

  @Override
  protected Bundle toBundle(Sharer.Result result) {
    Bundle data = new Bundle();
    data.putString("post_id", result.getPostId());
    return data;
  }
}
