package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

/**
 * Hands the results of the pay screen's activity to the billing client, which answers the purchase it started.
 */
public class PayActivityListener extends ActivityListener {
  private final GooglePayStrategy owner;

  public PayActivityListener(GooglePayStrategy owner, String activityClassName) {
    super(activityClassName);
    this.owner = owner;
  }

  @Override
  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    GooglePayManager manager = owner.payManager;
    return manager != null && manager.handleActivityResult(requestCode, resultCode, data);
  }
}
