package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends a purchase record to the game server for verification (network thread) and passes the answer on:
 * success is code 0; a server that cannot be reached answers -1.
 */
public class SubmitRecordTask implements Runnable {
  /** The game server's purchase-verification path. */
  public static final String PATH = "pay/verify";

  private final Map<String, String> params;
  private final RecordCallback callback;

  public SubmitRecordTask(GooglePayManager manager, Map<String, String> params, RecordCallback callback) {
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void run() {
    JSONObject answer = SdkManager.getInstance().post(PATH, params);
    int code = answer.optInt("code", -1);
    if (callback != null) {
      callback.onResult(callback.getRecord(), params, answer, code == 0, code, answer.optString("msg", null));
    }
  }
}
