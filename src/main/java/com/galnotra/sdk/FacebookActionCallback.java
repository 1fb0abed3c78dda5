/*
 * Adapts a Facebook dialog callback to the owning FacebookLoginStrategy's callback. Subclasses
 * only turn the success result into a Bundle, and all three outcomes go through report.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

/**
 * Turns a Facebook dialog's result into the strategy's ActionCallback: success 0 with the
 * result's data, cancel -20, error -1.
 */
public abstract class FacebookActionCallback<R> implements FacebookCallback<R> {
  private final FacebookLoginStrategy owner;

  protected FacebookActionCallback(FacebookLoginStrategy owner) {
    this.owner = owner;
  }

  protected abstract Bundle toBundle(R result);

  @Override
  public void onSuccess(R result) {
    report(true, 0, toBundle(result));
  }

  @Override
  public void onCancel() {
    report(false, -20, null);
  }

  @Override
  public void onError(FacebookException error) {
    report(false, -1, null);
  }

  /**
   * owner.callback is read at each report, so a result that arrives while the callback is null is
   * skipped instead of failing.
   */
  private void report(boolean success, int code, Bundle data) {
    if (owner.callback != null) {
      owner.callback.onResult(success, code, data);
    }
  }
}
