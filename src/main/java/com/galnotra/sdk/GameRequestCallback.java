/*
 * Turns a completed game request into the strategy's result data: the request id and a copy of the
 * recipients.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.share.widget.GameRequestDialog;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

import java.util.ArrayList;

public class GameRequestCallback extends FacebookActionCallback<GameRequestDialog.Result> {
  public GameRequestCallback(FacebookLoginStrategy owner) {
    super(owner);
  }

  @Override
  protected Bundle toBundle(GameRequestDialog.Result result) {
    Bundle data = new Bundle();
    data.putString("request_id", result.getRequestId());
    // The recipients are copied into an ArrayList because Bundle.putStringArrayList takes that
    // type.
    data.putStringArrayList("recipients", new ArrayList<String>(result.getRequestRecipients()));
    return data;
  }
}
