/*
 * Carries a pay strategy, a result code and a result map to a later run, where the strategy's
 * callback is read at run time and gets onSuccess with all three; if that callback is null then,
 * nothing happens.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

/** Tells the pay strategy's callback, on the main thread, that the payment succeeded. */
public class PaySuccessRunnable implements Runnable {
  private final BasePayStrategy strategy;
  private final int code;
  private final Map<String, String> result;

  public PaySuccessRunnable(BasePayStrategy strategy, int code, Map<String, String> result) {
    this.strategy = strategy;
    this.code = code;
    this.result = result;
  }

  @Override
  public void run() {
    BasePayStrategy.PayCallback callback = strategy.callback;
    if (callback != null) {
      callback.onSuccess(code, result, strategy);
    }
  }
}
