/*
 * Wraps a PlayBillingService connection. setup must come first, since every other call goes
 * through checkSetup, which throws IllegalStateException before setup and after dispose. A
 * purchase spans two calls: launchPurchaseFlow stores the request code, item type and callback,
 * and handleActivityResult matches the returned result against them and clears the callback. Only
 * one purchase is tracked at a time.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.vending.billing.PlayBillingService;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The Google Play billing client behind GooglePayManager. */
public class PayService {
  private static final String TAG = "PayService";

  public static final int USER_CANCELED = PlayBillingService.USER_CANCELED;
  public static final int BILLING_UNAVAILABLE = PlayBillingService.BILLING_UNAVAILABLE;
  public static final int ITEM_UNAVAILABLE = PlayBillingService.ITEM_UNAVAILABLE;
  public static final int ERROR = PlayBillingService.ERROR;
  public static final int ITEM_ALREADY_OWNED = PlayBillingService.ITEM_ALREADY_OWNED;

  public interface SetupCallback {
    void onSetupFinished(PayResult result);
  }

  public interface ConsumeCallback {
    void onConsumed(PurchaseRecord record, PayResult result);
  }

  /** Both lists are index-aligned; both are null when there was nothing to consume. */
  public interface ConsumeListCallback {
    void onConsumed(List<PurchaseRecord> records, List<PayResult> results);
  }

  /** The record is null unless the purchase succeeded. */
  public interface PurchaseCallback {
    void onPurchaseFinished(PayResult result, PurchaseRecord record);
  }

  private final Context context;
  private PlayBillingService billing;
  private int requestCode;
  private String purchaseType;
  private PurchaseCallback purchaseCallback;

  public PayService(Context context) {
    this.context = context;
  }

  public void setup(SetupCallback callback) {
    billing = PlayBillingService.connect(context);
    // Setup is synchronous: the callback runs before setup returns, with BILLING_UNAVAILABLE when
    // connect gives null.
    callback.onSetupFinished(billing == null ? new PayResult(BILLING_UNAVAILABLE, "billing unavailable")
        : new PayResult(0, ""));
  }

  private PlayBillingService checkSetup() {
    if (billing == null) {
      throw new IllegalStateException("billing service not set up");
    }
    return billing;
  }

  public Inventory queryInventory(boolean querySkuDetails, List<String> skuList) throws LilithSDKException {
    PlayBillingService service = checkSetup();
    Inventory inventory = new Inventory();
    try {
      // Owned purchases of both item types go into one inventory keyed by SKU, so a later entry
      // for the same SKU replaces an earlier one.
      for (String type : new String[] {"inapp", "subs"}) {
        for (String[] purchase : service.getPurchases(type)) {
          // Index 0 fills the place where handleActivityResult passes the purchase data, and index
          // 1 the place of its signature.
          inventory.addPurchase(new PurchaseRecord(type, purchase[0], purchase[1]));
        }
      }
      if (querySkuDetails && skuList != null) {
        for (String details : service.getSkuDetails(skuList)) {
          inventory.addSkuDetails(new SkuDetails(details));
        }
      }
    } catch (JSONException e) {
      // A JSON failure in any purchase or detail aborts the whole query as a LilithSDKException.
      throw new LilithSDKException("bad answer from the billing service: " + e.getMessage());
    }
    return inventory;
  }

  public void consume(PurchaseRecord record, ConsumeCallback callback) {
    int code = checkSetup().consume(record.getPurchaseToken());
    LogUtils.d(TAG, "consumed " + record.getSku() + ", code " + code);
    if (callback != null) {
      callback.onConsumed(record, new PayResult(code, code == 0 ? "" : "consume failed"));
    }
  }

  /**
   * Consumes in list order, so results[i] answers records[i], and a failed consume does not stop
   * the rest.
   */
  public void consumeAll(List<PurchaseRecord> records, ConsumeListCallback callback) {
    List<PayResult> results = new ArrayList<PayResult>();
    for (PurchaseRecord record : records) {
      int code = checkSetup().consume(record.getPurchaseToken());
      results.add(new PayResult(code, code == 0 ? "" : "consume failed"));
    }
    if (callback != null) {
      callback.onConsumed(records, results);
    }
  }

  /**
   * Starts the store's purchase screen on the activity; the answer comes through
   * handleActivityResult.
   */
  public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
      PurchaseCallback callback, String payload) {
    Bundle answer = checkSetup().getBuyIntent(sku, itemType, payload);
    int code = answer.getInt(PlayBillingService.KEY_CODE, ERROR);
    Intent intent = answer.getParcelable(PlayBillingService.KEY_INTENT);
    if (code != 0 || intent == null) {
      // On a refusal the callback hears at once with a null record, no screen starts, and the
      // stored purchase state is left as it was.
      callback.onPurchaseFinished(new PayResult(code, "cannot buy " + sku), null);
      return;
    }
    // Saved before the screen starts so that handleActivityResult can recognise its answer; a
    // second launch overwrites it.
    this.requestCode = requestCode;
    this.purchaseType = itemType;
    this.purchaseCallback = callback;
    activity.startActivityForResult(intent, requestCode);
  }

  /** True when the result is the answer to the purchase this service started. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    PurchaseCallback callback = purchaseCallback;
    if (callback == null || requestCode != this.requestCode) {
      return false;
    }
    // Cleared before the callback runs, so the same result cannot be handled twice.
    purchaseCallback = null;
    int code = data == null ? ERROR : data.getIntExtra(PlayBillingService.KEY_CODE, ERROR);
    String signData = data == null ? null : data.getStringExtra(PlayBillingService.KEY_PURCHASE);
    // Success needs RESULT_OK, code 0 and non-empty purchase data. Otherwise, unparsable data
    // becomes ERROR, a cancelled screen becomes USER_CANCELED, and code 0 with any other result
    // becomes ERROR; for example, RESULT_OK and code 0 with no purchase data gives ERROR. Any
    // other non-zero code is passed on unchanged.
    if (resultCode == Activity.RESULT_OK && code == 0 && !TextUtils.isEmpty(signData)) {
      try {
        PurchaseRecord record = new PurchaseRecord(purchaseType, signData,
            data.getStringExtra(PlayBillingService.KEY_SIGNATURE));
        callback.onPurchaseFinished(new PayResult(0, ""), record);
        return true;
      } catch (JSONException e) {
        LogUtils.w(TAG, "warning:", e);
      }
      code = ERROR;
    } else if (resultCode == Activity.RESULT_CANCELED) {
      code = USER_CANCELED;
    } else if (code == 0) {
      code = ERROR;
    }
    callback.onPurchaseFinished(new PayResult(code, "purchase failed"), null);
    return true;
  }

  public void dispose() {
    // Clearing the callback also means a later purchase result is no longer claimed.
    billing = null;
    purchaseCallback = null;
  }
}
