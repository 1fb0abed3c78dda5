package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

/**
 * Starts the store's purchase of the strategy's item on its activity (main thread): a subscription
 * when the strategy's item type says so, else an in-app item.
 */
public class LaunchPayTask implements Runnable {
  /** The request code of the store's purchase screen. */
  public static final int REQUEST_CODE = 10001;

  private final GooglePayStrategy owner;

  public LaunchPayTask(GooglePayStrategy owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Activity activity = owner.getActivity();
    String sku = owner.payParams.get("pay_item_id");
    String payload = owner.payParams.get("context");
    GooglePayManager manager = owner.payManager;
    boolean launched = false;
    if (activity != null && !TextUtils.isEmpty(sku) && manager != null) {
      if (owner.itemType == BasePayStrategy.ITEM_TYPE_SUBS) {
        launched = manager.launchPurchaseFlow(activity, sku, "subs", REQUEST_CODE, owner.payCallback, payload);
      } else {
        launched = manager.launchInAppPurchase(activity, sku, REQUEST_CODE, owner.payCallback, payload);
      }
    }
    if (!launched) {
      owner.notifyResult(false, -1, owner.getPayInfo());
    }
  }
}
