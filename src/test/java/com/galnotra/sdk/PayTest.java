/*
 * Runs Google Play pay jobs end to end through the SDK. PlayBillingService keeps static items,
 * ownership and paid marks, which setUp resets, and the host's server records credits. Each test
 * logs in through the account module. startPay() builds the PayActivity the SDK launches, and
 * storeAnswers() hands that screen's purchase intent to PlayBillingService and delivers the
 * result. Outcomes come back through a UILessSDKObserver, which records each finished pay as one
 * string in pays for awaitPay() to take in order.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingService;
import com.galnotra.sdk.base.activity.PayActivity;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.PayType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pay jobs, through the SDK: pay, subscription, pending recovery, item query. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
  private Host host;
  private Activity game;
  /**
   * Each finished pay as success, price, item id and pay type, such as true 0 A TYPE_GOOGLE.
   */
  private final List<String> pays = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws Exception {
    // Billing state is static, so it is reset and the three items are added again for each test; S
    // is the only subs item.
    PlayBillingService.reset();
    PlayBillingService.addItem("A", "inapp", "Gems", "100 gems", "$0.99", "USD");
    PlayBillingService.addItem("B", "inapp", "Coins", "500 coins", "$1.99", "USD");
    PlayBillingService.addItem("S", "subs", "Club", "Monthly club", "$4.99", "USD");
    game = Robolectric.buildActivity(Activity.class).setup().get();
    host = Host.start();
    host.sdk.addSDKObserver(new UILessSDKObserver() {
      @Override
      protected void onPayFinish(boolean success, int price, String itemId, PayType payType) {
        pays.add(success + " " + price + " " + itemId + " " + payType);
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  /** Logs in through the account module: a Google account (safe), or a quick one (not safe). */
  private long login(boolean safe) {
    Map<String, String> params = new HashMap<>();
    // Both kinds of login use the same id and pass values; safe changes only type, auth_type and
    // which id key is sent.
    params.put("type", safe ? "4" : "1");
    params.put("auth_type", safe ? "6" : "0");
    params.put(safe ? "player_id" : "device_id", "player-7");
    params.put("pass", "id-token-7");
    AccountModule accounts = (AccountModule) SdkManager.getInstance().getModule(0);
    accounts.login(params);
    // The login completes later, so this waits for a current user before reading its id.
    host.await(() -> accounts.getCurrentUser() != null);
    return accounts.getCurrentUserId();
  }

  private PayActivity startPay(String item, String context) {
    host.sdk.startPay(game, item, context);
    // Drops the game's for-result entry and builds PayActivity from the started intent, so the
    // screen's lifecycle runs.
    shadowOf(game).getNextStartedActivityForResult();
    return Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  /** The store's purchase screen answers (paid only if the test marked it), and the host delivers it. */
  private void storeAnswers(PayActivity screen) {
    host.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
    Intent buy = shadowOf(screen).getNextStartedActivityForResult().intent;
    Instrumentation.ActivityResult result = PlayBillingService.answer(buy);
    // The store's result goes back to the screen that asked for it.
    shadowOf(screen).receiveResult(buy, result.getResultCode(), result.getResultData());
  }

  private String awaitPay() {
    host.await(() -> !pays.isEmpty());
    // Removes the oldest record so each pay outcome is checked once.
    return pays.remove(0);
  }

  @Test
  public void payIsVerifiedAndConsumed() throws Exception {
    long uid = login(true);
    PlayBillingService.markPaid("A");
    PayActivity screen = startPay("A", "C-1");
    storeAnswers(screen);
    assertEquals("true 0 A TYPE_GOOGLE", awaitPay());
    // The credit holds the user id, the item and the context passed to startPay.
    assertEquals(Arrays.asList(uid + " A C-1"), host.server.pay.credits());
    // A paid inapp item is consumed, so the store no longer counts it as owned.
    assertFalse(PlayBillingService.isOwned("A"));
    assertTrue(screen.isFinishing());
    // unpaid: the user cancels in the store
    storeAnswers(startPay("B", "C-2"));
    assertEquals("false 0 B TYPE_GOOGLE", awaitPay());
    // an item the store does not sell
    PayActivity unknown = startPay("X", "C-3");
    // An unknown item fails before any purchase screen starts, and no second credit is made.
    assertEquals("false 0 X TYPE_GOOGLE", awaitPay());
    assertNull(shadowOf(unknown).getNextStartedActivityForResult());
    assertEquals(1, host.server.pay.credits().size());
  }

  @Test
  public void accountNotSafeSeesThePromptAndNoPurchaseStarts() {
    login(false);
    PayActivity screen = startPay("A", "C-1");
    host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(screen.getString(R.string.lilith_sdk_err_google_payment_not_safe),
        shadowOf(prompt).getMessage().toString());
    // Declining the prompt ends the pay as failed, and no purchase screen is started.
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals("false 0 A TYPE_GOOGLE", awaitPay());
    assertNull(shadowOf(screen).getNextStartedActivityForResult());
  }

  @Test
  public void subscriptionIsKeptNotConsumed() throws Exception {
    login(true);
    PlayBillingService.markPaid("S");
    storeAnswers(startPay("S", "C-1"));
    assertEquals("true 0 S TYPE_GOOGLE", awaitPay());
    // A subscription stays owned, and its id is stored in the PAY_RECORD preferences as a JSON
    // array.
    assertTrue(PlayBillingService.isOwned("S"));
    assertEquals("[\"S\"]", SdkManager.getInstance()
        .getSharedPreferences(BroadcastActions.Prefs.PAY_RECORD, Context.MODE_PRIVATE)
        .getString("record_set", null));
    assertEquals(Collections.emptyList(), host.sdk.getUnHandledTransactions());
  }

  @Test
  public void pendingPurchaseIsRecoveredOnceTheServerIsBack() throws Exception {
    long uid = login(true);
    // With the server stopped the purchase cannot be credited: the pay fails, and A stays owned
    // and listed as unhandled.
    host.server.stop();
    PlayBillingService.markPaid("A");
    storeAnswers(startPay("A", "C-9"));
    assertEquals("false 0 A TYPE_GOOGLE", awaitPay());
    assertEquals(Arrays.asList("A"), host.sdk.getUnHandledTransactions());
    assertTrue(PlayBillingService.isOwned("A"));

    host.server.start();
    // The server's url is given again through init config.
    Bundle config = new Bundle();
    config.putString("lilith_sdk_server_url", host.server.url());
    host.sdk.setInitConfig(config);
    BaseModule pay = SdkManager.getInstance().getModule(1);
    // resetWorker is invoked on each poll and must return null for the wait to end on the
    // recovered pay.
    host.await(() -> pay.invoke("resetWorker") == null && !pays.isEmpty());
    assertEquals("true 0 A TYPE_GOOGLE", awaitPay());
    assertEquals(Collections.emptyList(), host.sdk.getUnHandledTransactions());
    assertFalse(PlayBillingService.isOwned("A"));
    // The recovered credit keeps the original context C-9.
    assertEquals(Arrays.asList(uid + " A C-9"), host.server.pay.credits());
  }

  private String query(String... ids) {
    List<String> items = new ArrayList<>();
    // A one-slot array lets the anonymous callback set the flag that the wait reads.
    boolean[] answered = {false};
    host.sdk.querySkuItemDetails(ids, new SDKRemoteCallback() {
      @Override
      public void onCallback(boolean success, int code, Bundle data) {
        // The class loader is set before reading so the serialized SkuItem list can be loaded.
        data.setClassLoader(SkuItem.class.getClassLoader());
        for (Object o : (List<?>) data.getSerializable("skus")) {
          SkuItem item = (SkuItem) o;
          items.add(item.getSku() + " " + item.getTitle() + " " + item.getPrice() + " "
              + item.getDescription() + " " + item.getType());
        }
        answered[0] = success;
      }
    });
    host.await(() -> answered[0]);
    // Joined with | so one string compares the whole list.
    return String.join("|", items);
  }

  @Test
  public void queryItemsKeepsTheOrderAskedAndKnowsOnlyTheStoresItems() throws Exception {
    // Items come back in the order asked, and X, which the store does not sell, is left out.
    assertEquals("A Gems $0.99 100 gems inapp|B Coins $1.99 500 coins inapp", query("A", "B", "X"));
    assertEquals("", query("X"));
    // the SDK process starts again on a device where billing is not available
    SdkManager.getInstance().destroy();
    PlayBillingService.setAvailable(false);
    // After starting again with billing unavailable, even known items give an empty list.
    SdkManager.getInstance().init(host.app);
    assertEquals("", query("A", "B"));
  }
}
