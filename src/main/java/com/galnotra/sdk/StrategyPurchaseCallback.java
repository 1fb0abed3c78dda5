package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The store's answer to a purchase: paid (or already owned) is kept pending, verified by the server
 * and consumed; anything else ends the payment with the store's code.
 */
public class StrategyPurchaseCallback implements PayService.PurchaseCallback, PayService.ConsumeCallback, Runnable {
  /** The pay result code when the purchase could not be verified; it stays pending. */
  public static final int CODE_NOT_VERIFIED = -1;

  private final GooglePayStrategy owner;

  public StrategyPurchaseCallback(GooglePayStrategy owner) {
    this.owner = owner;
  }

  @Override
  public void onPurchaseFinished(PayResult result, PurchaseRecord record) {
    GooglePayManager manager = owner.payManager;
    if (result.isSuccess() && record != null && manager != null) {
      manager.addPending(record);
      manager.wakeWaiters();
      owner.purchaseItem(record, this, new Outcome(owner, true), new Outcome(owner, false));
    } else if (result.getCode() == PayService.ITEM_ALREADY_OWNED && manager != null) {
      SdkManager.getInstance().getThreadManager().getBackgroundHandler().post(this);
    } else {
      owner.notifyResult(false, result.getCode(), owner.getPayInfo());
    }
  }

  /** The item is owned already: verify and consume the owned purchase (background thread). */
  @Override
  public void run() {
    Outcome error = new Outcome(owner, false);
    if (!owner.purchaseSku(owner.payParams.get("pay_item_id"), this, new Outcome(owner, true), error)) {
      error.run();
    }
  }

  @Override
  public void onConsumed(PurchaseRecord record, PayResult result) {
    GooglePayManager manager = owner.payManager;
    if (result.isSuccess() && manager != null && !TextUtils.isEmpty(record.getSku())) {
      manager.removePending(record.getSku());
    }
  }

  /** Ends the payment once, paid or not. */
  static final class Outcome implements Runnable {
    private final GooglePayStrategy owner;
    private final boolean success;
    private final AtomicBoolean done = new AtomicBoolean();

    Outcome(GooglePayStrategy owner, boolean success) {
      this.owner = owner;
      this.success = success;
    }

    @Override
    public void run() {
      if (done.compareAndSet(false, true)) {
        owner.notifyResult(success, success ? 0 : CODE_NOT_VERIFIED, owner.getPayInfo());
      }
    }
  }
}
