package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * A purchase record's upload: onParams and onRecord first; onResult at once for -1 (no record or
 * signature) and -3 (no user), else on the network thread with the server's answer.
 */
public abstract class RecordCallback {
  private static final String TAG = "RecordCallback";

  private PurchaseRecord record;

  public void onParams(Map<String, String> params) {
    LogUtils.d(TAG, "uploading record, params " + params.keySet());
  }

  public void onRecord(PurchaseRecord record) {
    this.record = record;
  }

  /** The record given to onRecord. */
  public PurchaseRecord getRecord() {
    return record;
  }

  public abstract void onResult(PurchaseRecord record, Map<String, String> params, JSONObject response,
      boolean success, int code, String message);
}
