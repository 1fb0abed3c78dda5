package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.util.LogUtils;

/** Sets up the billing client (main thread) and, once it is ready, hands it to the pay manager. */
public class InitTask implements Runnable, PayService.SetupCallback {
  private static final String TAG = "GooglePayManager";

  private final GooglePayManager manager;
  private PayService service;

  public InitTask(GooglePayManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    service = new PayService(SdkManager.getInstance().getApplicationContext());
    service.setup(this);
  }

  @Override
  public void onSetupFinished(PayResult result) {
    if (result.isSuccess()) {
      manager.setPayService(service);
    } else {
      LogUtils.d(TAG, "billing setup failed, code " + result.getCode() + ": " + result.getMessage());
    }
  }
}
