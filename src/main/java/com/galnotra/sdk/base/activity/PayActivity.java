/*
 * Drives one Google Play purchase from a transparent screen. onCreate reads the item id and
 * context from the intent and builds the Google pay strategy. run is then entered twice: first on
 * the background handler to look up the item's type, then on the main handler to start payment.
 * The strategy's callbacks end in sendResult, which broadcasts and finishes. A null strategy or an
 * empty item id skips payment and reports failure at once.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.Inventory;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SkuDetails;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.constant.PayType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The pay screen (SDK process, transparent): pays for one item with Google Play and tells the game
 * the result (broadcast type 5), then finishes.
 */
@NotifyLifeCycle
public class PayActivity extends BaseActivity implements BasePayStrategy.PayCallback, Runnable {
  public static final String EXTRA_ITEM_ID = "pay_item_id";
  public static final String EXTRA_CONTEXT = "context";
  private static final String GOOGLE_STRATEGY = "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy";

  private String itemId;
  private BasePayStrategy strategy;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparent(true);
    super.onCreate(savedInstanceState);
    itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
    // The strategy class is given by its name; a null return is treated as no Google payment, and
    // failure is reported.
    strategy = BasePayStrategy.createStrategy(this, PayType.TYPE_GOOGLE, GOOGLE_STRATEGY, this);
    if (strategy == null || TextUtils.isEmpty(itemId)) {
      sendResult(false);
      return;
    }
    Map<String, String> initInfo = new HashMap<String, String>();
    // The keys match the intent extras' names, so the strategy sees the same item id and context
    // the screen was started with.
    initInfo.put("pay_item_id", itemId);
    initInfo.put("context", getIntent().getStringExtra(EXTRA_CONTEXT));
    strategy.setInitInfo(initInfo);
    SdkManager.getInstance().getThreadManager().getBackgroundHandler().post(this);
  }

  /** First on the background thread: an item the store sells as a subscription is bought as one. */
  @Override
  public void run() {
    // The thread decides the stage: off the main looper this is the inventory lookup, and on it
    // this is the purchase.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      GooglePayManager manager = (GooglePayManager) SdkManager.getInstance().getModule(1);
      // A missing manager, inventory or details leaves the strategy's item type unchanged.
      Inventory inventory = manager == null ? null
          : manager.queryInventory(true, Collections.singletonList(itemId));
      SkuDetails details = inventory == null ? null : inventory.getSkuDetails(itemId);
      if (details != null && "subs".equals(details.getType())) {
        strategy.setItemType(BasePayStrategy.ITEM_TYPE_SUBS);
      }
      // Posting this same Runnable to the main handler makes the second call to run take the other
      // branch.
      SdkManager.getInstance().getThreadManager().getMainHandler().post(this);
    } else if (!isFinishing()) {
      strategy.pay();
    }
  }

  @Override
  public void onSuccess(int which, Map<String, String> result, BasePayStrategy payStrategy) {
    sendResult(true);
  }

  @Override
  public void onFailure(int errCode, Map<String, String> result, BasePayStrategy payStrategy) {
    sendResult(false);
  }

  /** The price is not known to the store's answer; 0, as for recovered purchases. */
  private void sendResult(boolean success) {
    Intent intent = new Intent(BroadcastActions.PAY_RESULT.getAction(this));
    intent.putExtra("type", 5);
    intent.putExtra("success", success);
    intent.putExtra("price", 0);
    intent.putExtra("item_id", itemId);
    intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
    SdkManager.getInstance().sendBroadcast(intent);
    finish();
  }
}
