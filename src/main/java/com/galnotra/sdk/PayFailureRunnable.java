/*
 * Delivers a pay failure to the strategy's PayCallback, with its error code and result map and the
 * strategy itself.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

/** Tells the pay strategy's callback, on the main thread, that the payment failed. */
public class PayFailureRunnable implements Runnable {
  private final BasePayStrategy strategy;
  private final int errCode;
  private final Map<String, String> result;

  public PayFailureRunnable(BasePayStrategy strategy, int errCode, Map<String, String> result) {
    this.strategy = strategy;
    this.errCode = errCode;
    this.result = result;
  }

  @Override
  public void run() {
    // The callback is read when the runnable runs, not when it is built, and is skipped if it is
    // null by then.
    BasePayStrategy.PayCallback callback = strategy.callback;
    if (callback != null) {
      callback.onFailure(errCode, result, strategy);
    }
  }
}
