/*
 * Tests of the rules GooglePayManager keeps, using the manager taken from SdkManager as module 1
 * once Host has started. They check which purchase records fail at once, what processPending does
 * with out-of-range indexes, and that subscriptions are reported as consumed and saved rather than
 * sent to the store. Each callback writes one text line into seen, so an assertion checks both
 * what was reported and in what order. PlayBillingService is reset before the host starts so that
 * no items or purchases carry over between tests.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vending.billing.PlayBillingService;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.Host;
import com.galnotra.sdk.PayResult;
import com.galnotra.sdk.PayService;
import com.galnotra.sdk.PurchaseRecord;
import com.galnotra.sdk.RecordCallback;
import com.galnotra.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The rules the pay jobs rest on, at the pay manager. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
  private Host host;
  private GooglePayManager manager;
  private final List<String> seen = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    PlayBillingService.reset();
    host = Host.start();
    manager = (GooglePayManager) SdkManager.getInstance().getModule(1);
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  /**
   * Builds a record whose purchase JSON holds productId sku, orderId "o-" + sku and purchaseToken
   * "t-" + sku; the signature is passed as given.
   */
  private static PurchaseRecord record(String type, String sku, String signature) throws Exception {
    return new PurchaseRecord(type, new JSONObject().put("productId", sku).put("orderId", "o-" + sku)
        .put("purchaseToken", "t-" + sku).toString(), signature);
  }

  private RecordCallback recordCallback() {
    return new RecordCallback() {
      @Override
      public void onResult(PurchaseRecord record, Map<String, String> params, JSONObject response,
          boolean success, int code, String message) {
        // Each result becomes "success code sku", for example "false -3 B", with null for a
        // missing record.
        seen.add(success + " " + code + " " + (record == null ? null : record.getSku()));
      }
    };
  }

  private PayService.ConsumeListCallback listCallback() {
    return (records, results) -> {
      StringBuilder line = new StringBuilder("list");
      // Pairs records and results by index, giving for example "list B=0"; a null records list is
      // written as "list null".
      for (int i = 0; records != null && i < records.size(); i++) {
        line.append(' ').append(records.get(i).getSku()).append('=').append(results.get(i).getCode());
      }
      seen.add(records == null ? "list null" : line.toString());
    };
  }

  @Test
  public void recordsThatCannotBeSentFailAtOnce() throws Exception {
    // An empty signature fails with code -1, as does a null record. A signed record with no
    // logged-in user fails with -3.
    assertFalse(manager.submitPurchaseRecord(record("inapp", "A", ""), null, recordCallback()));
    assertFalse(manager.submitPurchaseRecord(null, null, recordCallback()));
    // signed, but nobody is logged in
    assertFalse(manager.submitPurchaseRecord(record("inapp", "B", "sig"), null, recordCallback()));
    assertEquals(Arrays.asList("false -1 A", "false -1 null", "false -3 B"), seen);
  }

  @Test
  public void processPendingBounds() throws Exception {
    List<PurchaseRecord> records = Arrays.asList(record("inapp", "A", "s"), record("inapp", "B", "s"));
    // Index -1, an index past the end (3 for two records) and an empty list all report a null
    // list.
    manager.processPending(records, new HashSet<String>(), -1, listCallback());
    manager.processPending(records, new HashSet<String>(), 3, listCallback());
    manager.processPending(new ArrayList<PurchaseRecord>(), new HashSet<String>(), 0, listCallback());
    assertEquals(Arrays.asList("list null", "list null", "list null"), seen);
    seen.clear();
    // index == size ends the pass: the listener hears the consumed records, on the main thread
    manager.processPending(records, new HashSet<String>(Collections.singleton("B")), 2, listCallback());
    // Nothing is heard before the main thread runs, so this report is posted rather than made
    // during the call.
    assertTrue(seen.isEmpty());
    host.await(() -> !seen.isEmpty());
    // Only B, the record in the consumed set, is listed, with code 0.
    assertEquals(Arrays.asList("list B=0"), seen);
  }

  @Test
  public void subscriptionsAreKeptNotConsumed() throws Exception {
    PayService.ConsumeCallback consumed = (record, result) -> seen.add(record.getSku() + "=" + result.getCode());
    // A subscription counts as consumed with code 0, and consumeItem returns true.
    assertTrue(manager.consumeItem(record("subs", "S", "s"), consumed));
    assertEquals(Arrays.asList("S=0"), seen);
    seen.clear();
    // a mixed list: the subscription is reported at once; the in-app item goes to the store, which does not own it
    manager.consumeItems(Arrays.asList(record("subs", "T", "s"), record("inapp", "A", "s")), listCallback());
    // The subscription is reported first, then A with the store's code 8.
    assertEquals(Arrays.asList("list T=0", "list A=8"), seen);
    // S and T are both saved as a JSON array under record_set in the pay-record preferences; the
    // in-app item A is not saved.
    String saved = SdkManager.getInstance()
        .getSharedPreferences(BroadcastActions.Prefs.PAY_RECORD, Context.MODE_PRIVATE)
        .getString("record_set", null);
    assertEquals(new HashSet<>(Arrays.asList("S", "T")), toSet(saved));
  }

  /**
   * Reads a JSON array of strings into a set, so the order in which they were saved does not
   * matter.
   */
  private static HashSet<String> toSet(String json) throws Exception {
    org.json.JSONArray array = new org.json.JSONArray(json);
    HashSet<String> set = new HashSet<>();
    for (int i = 0; i < array.length(); i++) {
      set.add(array.getString(i));
    }
    return set;
  }
}
