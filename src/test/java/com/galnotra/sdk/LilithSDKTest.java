/*
 * Drives the SDK end to end through Host: the game's side calls LilithSDK, the calls cross the
 * SDKRemoteService binder into the same JVM's SdkManager, and the results are checked on the local
 * GameServer, on broadcasts received by an observer, on dialogs and on activities. Each test
 * starts from a fresh launch whose connection is not yet made, so calls made before host.connect()
 * show what the SDK does while unbound. tearDown resets the singletons so that tests do not see
 * each other's state.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.special.uiless.UILessAccoutActionActivity;

import attribution.AttributionClient;
import attribution.AttributionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LilithSDKTest {
  private Host host;
  private Activity game;

  @Before
  public void setUp() throws Exception {
    // The game's activity starts with a view intent whose data is the launch URL that is checked
    // later, after reportOnCreate.
    game = Robolectric.buildActivity(Activity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("bumper://invite/42"))).setup().get();
    host = Host.launch(LilithSDK.class);
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  private Map<String, String> awaitReport(String event) {
    // A lambda cannot assign a local, so the first matching report is kept in a list; the scan
    // repeats on every looper idle until a report with that event arrives or await times out.
    List<Map<String, String>> found = new ArrayList<>();
    host.await(() -> {
      for (Map<String, String> r : host.server.reports.reports()) {
        if (event.equals(r.get("event"))) {
          found.add(r);
          return true;
        }
      }
      return false;
    });
    return found.get(0);
  }

  private Map<String, String> awaitLog(String cmd) {
    // Works like awaitReport, but over the server's logs and keyed on cmd.
    List<Map<String, String>> found = new ArrayList<>();
    host.await(() -> {
      for (Map<String, String> r : host.server.reports.logs()) {
        if (cmd.equals(r.get("cmd"))) {
          found.add(r);
          return true;
        }
      }
      return false;
    });
    return found.get(0);
  }

  @Test
  public void configLocaleAndOrientationSetBeforeTheConnectionReachTheSdkProcess() {
    Bundle config = new Bundle();
    config.putString("game_region", "eu");
    host.sdk.setInitConfig(config);
    host.sdk.setLocale(Locale.FRANCE);
    host.sdk.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // Both sides share one SdkManager in this JVM, so -1 here shows that the orientation has not
    // crossed yet; it arrives only with the connection.
    assertEquals(-1, SdkManager.getInstance().getOrientation());
    host.connect();
    SdkManager sdkSide = SdkManager.getInstance();
    assertEquals(Locale.FRANCE, sdkSide.getLocale());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sdkSide.getOrientation());
    assertEquals("eu", sdkSide.getConfigBundle().getString("game_region"));
    // both setInitConfig calls made before the connection arrive
    assertEquals(host.server.url(), sdkSide.getConfigBundle().getString("lilith_sdk_server_url"));
    // lilith_sdk_app_id is set by neither call, so its value comes from the SDK's own
    // configuration; getInitConfig on the game side also holds the keys of both calls.
    assertEquals("bumper_app_7301", sdkSide.getConfigBundle().getString("lilith_sdk_app_id"));
    assertEquals("eu", host.sdk.getInitConfig().getString("game_region"));
    assertEquals(host.server.url(), host.sdk.getInitConfig().getString("lilith_sdk_server_url"));
  }

  @Test
  public void initConfigOverridesTheManifestOnlyWhenEnabled() {
    host.connect();
    Bundle config = new Bundle();
    config.putString("lilith_sdk_app_id", "other_app");
    host.sdk.setInitConfig(config);
    // An init-config key that the SDK already has is ignored until override is switched on;
    // switching it on applies the earlier setInitConfig value without a new call.
    assertEquals("bumper_app_7301", SdkManager.getInstance().getConfigBundle().getString("lilith_sdk_app_id"));
    host.sdk.setShouldUseOverridedConfig(true);
    assertEquals("other_app", SdkManager.getInstance().getConfigBundle().getString("lilith_sdk_app_id"));
  }

  @Test
  public void broadcastsFromTheSdkProcessReachTheObserver() {
    host.connect();
    final List<String> seen = new ArrayList<>();
    // Overriding onUpdate(Object) as well catches updates that are not typed broadcasts, so every
    // delivery shows up in seen.
    UILessSDKObserver observer = new UILessSDKObserver() {
      @Override
      protected void onUpdate(Object data) {
        seen.add("data " + data);
      }

      @Override
      protected void onLoginFinish(long uid, String token, LoginType type) {
        seen.add("login " + uid + " " + token + " " + type);
      }

      @Override
      protected void onLoginFailed(LoginType type, int code) {
        seen.add("login failed " + type + " " + code);
      }

      @Override
      protected void onBindFinish(boolean success, long uid, String token, LoginType type) {
        seen.add("bind " + success + " " + uid + " " + token + " " + type);
      }

      @Override
      protected void onPayFinish(boolean success, int price, String itemId, PayType payType) {
        seen.add("pay " + success + " " + price + " " + itemId + " " + payType);
      }

      @Override
      protected void onSwitchAccountFinish(long uid, String token, LoginType type) {
        seen.add("switch " + uid + " " + token + " " + type);
      }

      @Override
      protected void onSwitchAccountFailed(LoginType type, int code) {
        seen.add("switch failed " + type + " " + code);
      }

      @Override
      protected void onIdentified() {
        seen.add("identified");
      }
    };
    host.sdk.addSDKObserver(observer);
    // Each send is a LOGIN broadcast from the SDK side: 3 success, 3 failure, 4, 5, 6 success, 6
    // failure, 16, and the unknown type 7, which adds nothing.
    send(3, "uid", 7L, "token", "t7", "login_type", LoginType.TYPE_QUICK_LOGIN);
    send(3, "success", false, "login_type", LoginType.TYPE_FACEBOOK_LOGIN, "", -20);
    send(4, "success", true, "uid", 7L, "token", "t8", "login_type", LoginType.TYPE_GOOGLE_LOGIN);
    send(5, "success", true, "price", 99, "item_id", "gem_pack", "pay_type", PayType.TYPE_GOOGLE);
    send(6, "uid", 9L, "token", "t9", "login_type", LoginType.TYPE_FACEBOOK_LOGIN);
    send(6, "success", false, "login_type", LoginType.TYPE_GOOGLE_LOGIN, "", 114);
    send(16);
    send(7, "region", "eu");
    // delivered directly, while the broadcasts wait for the receiver; an Integer is data, not a type
    host.sdk.notifySDKObservers(16);
    // Eight entries: the direct data 16 first, then the seven typed broadcasts in send order,
    // since type 7 produces none.
    host.await(() -> seen.size() == 8);
    assertEquals(java.util.Arrays.asList("data 16", "login 7 t7 TYPE_QUICK_LOGIN", "login failed TYPE_FACEBOOK_LOGIN -20",
        "bind true 7 t8 TYPE_GOOGLE_LOGIN", "pay true 99 gem_pack TYPE_GOOGLE", "switch 9 t9 TYPE_FACEBOOK_LOGIN",
        "switch failed TYPE_GOOGLE_LOGIN 114", "identified"), seen);
    host.sdk.removeSDKObserver(observer);
    // After removal a new broadcast must not reach the observer; await with a true condition runs
    // one looper idle, so a late delivery would already be counted.
    send(16);
    host.await(() -> true);
    assertEquals(8, seen.size());
  }

  private void send(int type, Object... extras) {
    // Values are put with their own extra type because the observer casts to Long, Integer and
    // Boolean; enums go as Serializable.
    Intent intent = new Intent(BroadcastActions.LOGIN.getAction(host.app)).putExtra("type", type);
    for (int i = 0; i < extras.length; i += 2) {
      Object v = extras[i + 1];
      String k = (String) extras[i];
      if (v instanceof Long) intent.putExtra(k, (Long) v);
      else if (v instanceof Integer) intent.putExtra(k, (Integer) v);
      else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
      else if (v instanceof String) intent.putExtra(k, (String) v);
      else intent.putExtra(k, (java.io.Serializable) v);
    }
    SdkManager.getInstance().sendBroadcast(intent);
  }

  @Test
  public void reportsArriveAtTheServerAndLifecycleCallsWaitForTheConnection() {
    host.sdk.reportResume(game);
    host.sdk.reportStop(game);
    // Before the connection report returns false, while the resume and stop calls above are held
    // and sent after connect.
    assertFalse(host.sdk.report("role_login", "nmq0xg", "realm1", "user1"));
    host.connect();
    assertEquals("resume", awaitReport("resume").get("event"));
    awaitReport("stop");
    assertTrue(host.sdk.report("role_login", "nmq0xg", "realm1", "user1"));
    // Product 2 and amount 4.99 come back at the server as the strings "2" and "4.99".
    assertTrue(host.sdk.reportWithRevenue(2, "Purchase", "skht3b", "USD", 4.99));
    assertTrue(host.sdk.reportToLilith("level_up", "12"));
    Map<String, String> role = awaitReport("role_login");
    assertEquals("nmq0xg", role.get("info"));
    // extras reach the server as a JSON array of the strings passed after info.
    assertEquals("[\"realm1\",\"user1\"]", role.get("extras"));
    Map<String, String> purchase = awaitReport("Purchase");
    assertEquals("2", purchase.get("product"));
    assertEquals("4.99", purchase.get("amount"));
    // reportToLilith reports under product 1.
    assertEquals("1", awaitReport("level_up").get("product"));
    // the attribution service gets the game's events, not reportToLilith's
    List<String> tokens = new ArrayList<>();
    for (AttributionEvent e : AttributionClient.sentEvents()) {
      tokens.add(e.token + "/" + e.currency);
    }
    // The attribution client gets each game event with its info and currency: the revenue event
    // carries USD and the plain one null.
    assertTrue(tokens.containsAll(java.util.Arrays.asList("nmq0xg/null", "skht3b/USD")));
    assertFalse(tokens.contains("level_up/null"));

    // reportOnCreate takes the launch URL from the activity's intent data, and reportOnNewIntent
    // replaces it with the new intent's data.
    host.sdk.reportOnCreate(game);
    assertEquals("bumper://invite/42", host.sdk.getLaunchUrl());
    host.sdk.reportOnNewIntent(game, new Intent(Intent.ACTION_VIEW, Uri.parse("bumper://event/7")));
    assertEquals("bumper://event/7", host.sdk.getLaunchUrl());
  }

  @Test
  public void logsCrashesDiagnosisKillAndClose() throws Exception {
    host.connect();
    host.sdk.log("guild", "join", Collections.singletonMap("guild_id", "g1"));
    assertEquals("{\"guild_id\":\"g1\"}", awaitLog("guild").get("args"));
    host.sdk.log("", "join", null);

    final List<Throwable> previous = new ArrayList<>();
    // The SDK's handler is expected to pass the crash on to this saved handler after logging it.
    host.sdk.defaultExceptionHandler = (t, e) -> previous.add(e);
    RuntimeException crash = new IllegalStateException("boom");
    // Calling the installed default handler directly goes through logException, whose args hold
    // the exception text, here containing boom.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
    assertTrue(awaitLog("crash").get("args").contains("boom"));
    assertEquals(Collections.singletonList(crash), previous);

    host.sdk.addDiagnoseUrl(new URL(host.server.url() + "/report"));
    // The diagnosis request hits the local server and is logged with status 200.
    assertTrue(awaitLog("diagnose").get("args").contains("\"status\":\"200\""));

    SDKBrowserActivity screen = Robolectric.buildActivity(SDKBrowserActivity.class,
        new Intent().putExtra("extra_url", "https://example.org/help")).setup().get();
    Activity action = Robolectric.buildActivity(UILessAccoutActionActivity.class).setup().get();
    // closeSDKUI is expected to finish both the browser screen and the account-action activity.
    host.sdk.closeSDKUI();
    host.await(() -> screen.isFinishing() && action.isFinishing());

    // With delay 0 the kill runs on the next main-looper idle, and Robolectric's ShadowProcess
    // records it instead of ending the JVM.
    host.sdk.killSDKProcess(0);
    host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void sdkAlertAndBackKeyPrompt() {
    host.connect();
    host.sdk.reportResume(game);
    // Type 13 carries an alert message and a negative button title, which the game side shows in
    // an AlertDialog.
    send(13, "alert_msg", "Maintenance at 10:00", "negative_title", "OK");
    host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Maintenance at 10:00", shadowOf(alert).getMessage().toString());
    alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    host.await(() -> !alert.isShowing());
    ShadowAlertDialog.reset();

    // reportKeyUpEvent answers 0 for any key but back, so volume up shows no dialog.
    host.sdk.reportKeyUpEvent(game, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Back gets bit 0 set, and the game side shows the exit prompt at once; accepting it finishes
    // the game activity.
    host.sdk.reportKeyUpEvent(game, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(prompt.isShowing());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    host.await(game::isFinishing);
  }

  @Test
  public void userQueriesBeforeAnyLogin() {
    // clearAutoLogin answers false while unbound and true once connected, even with no user logged
    // in.
    assertFalse(host.sdk.clearAutoLogin());
    host.connect();
    assertNull(host.sdk.queryCurrentUser());
    // With no login, the user queries give null and isCurrentUserNewReg gives false.
    assertNull(host.sdk.queryCurrentUserInfo());
    assertFalse(host.sdk.isCurrentUserNewReg());
    assertTrue(host.sdk.clearAutoLogin());
  }

  @Test
  public void browserOpensTheUrlWithItsTitle() {
    // An empty URL starts no activity.
    host.sdk.startBrowserActivity(game, "", "Help");
    assertNull(shadowOf(game).getNextStartedActivity());
    host.sdk.startBrowserActivity(game, "https://example.org/help", "Help");
    Intent started = shadowOf(game).getNextStartedActivity();
    SDKBrowserActivity browser = Robolectric.buildActivity(SDKBrowserActivity.class, started).setup().get();
    assertEquals("Help", browser.getTitle().toString());
    // The started intent carries both the URL and the title into the browser screen.
    assertEquals("https://example.org/help", shadowOf(findWebView(browser)).getLastLoadedUrl());
  }

  private static android.webkit.WebView findWebView(Activity activity) {
    android.view.ViewGroup content = activity.findViewById(android.R.id.content);
    // Takes the WebView to be the first child of the content view.
    return (android.webkit.WebView) content.getChildAt(0);
  }
}
