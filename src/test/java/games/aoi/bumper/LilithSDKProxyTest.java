/*
 * Robolectric tests that call LilithSDKProxy the way the game engine does, while playing every
 * other side: Android starting screens, other apps answering requests, the server through Host,
 * and the game through a listener. Each listener callback becomes one line of text in heard, and
 * next waits for and removes the oldest line, so expected lines must be checked in order. open
 * finds a started screen and builds it with start, which also destroys screens that have finished;
 * reply waits for a for-result request from the game and delivers the answer to a given screen.
 * Most tests begin with login, which runs the first-run path and returns the new uid.
 */
package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.PlayBillingService;
import com.facebook.AccessToken;
import com.facebook.internal.GraphData;
import com.galnotra.sdk.AccountModule;
import com.galnotra.sdk.Host;
import com.galnotra.sdk.LoginAccountStore;
import com.galnotra.sdk.NativeGame;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.TwoButtonDialog;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activity.FacebookShareActivity;
import com.galnotra.sdk.base.activity.IdCertificationActivity;
import com.galnotra.sdk.base.activity.PayActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.special.uiless.SwitchLoginActivity;
import com.galnotra.sdk.special.uiless.UILessAccoutActionActivity;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;
import com.galnotra.sdk.special.uiless.UILessBindActivity;
import com.galnotra.sdk.special.uiless.UILessSwitchLoginActivity;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;
import com.helpshift.Helpshift;

import attribution.AttributionClient;
import gameserver.CertEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every job of LilithSDKProxy as Unity calls it; the test plays Android, the other apps and the game. */
@RunWith(RobolectricTestRunner.class)
public class LilithSDKProxyTest {
  /**
   * A copy-on-write list, so listener adds and the test's reads and removals can overlap without a
   * ConcurrentModificationException.
   */
  private final List<String> heard = new CopyOnWriteArrayList<>();
  /**
   * Every screen built by start, kept so that screens which finish can be destroyed before the
   * next one opens.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();
  private Host host;
  private LilithSDKProxy proxy;
  private LilithUILess sdk;
  private Activity game;

  /**
   * Joins the parts with single spaces. A null part prints as "null", and an empty last part
   * leaves a trailing space, as in "bind false 0 ".
   */
  private void hear(Object... parts) {
    StringBuilder b = new StringBuilder();
    for (Object p : parts) {
      b.append(b.length() == 0 ? "" : " ").append(p);
    }
    heard.add(b.toString());
  }

  /**
   * Each callback keeps only the fields the tests compare; tokens and price are dropped.
   */
  private class Heard implements LilithSDKListener {
    public void onLoginFinish(long uid, String token, String type) { hear("login", uid, type); }
    public void onLoginFailed(String type, int code) { hear("loginFailed", type, code); }
    public void onBindFinish(boolean ok, long uid, String token, String type) { hear("bind", ok, uid, type); }
    public void onSwitchAccountFinish(long uid, String token, String type) { hear("switch", uid, type); }
    public void onSwitchAccountFailed(String type, int code) { hear("switchFailed", type, code); }
    public void onPayFinish(boolean ok, int price, String item, String type) { hear("pay", ok, item, type); }
    public void onIdentified() { hear("identified"); }
    public void onQueryPaymentItemsFinish(boolean ok, String json) { hear("items", ok, json); }
    public void onReceiveNotification(int count) { hear("unread", count); }
  }

  @Before
  public void setUp() throws Exception {
    // Static state from an earlier test is cleared before the host starts: the Facebook token,
    // graph data, billing items and the proxy singleton.
    AccessToken.setCurrentAccessToken(null);
    GraphData.clear();
    PlayBillingService.reset();
    LilithSDKProxy.inst = null;
    game = Robolectric.buildActivity(Activity.class).setup().get();
    // Launched with LilithUILess, so host.sdk can be cast to it.
    host = Host.launch(LilithUILess.class).connect();
    sdk = (LilithUILess) host.sdk;
    proxy = LilithSDKProxy.getInstance();
    proxy.setActivity(game);
    proxy.setListener(new Heard());
    // initObserver is paired with deinitObserver in tearDown.
    proxy.initObserver();
  }

  @After
  public void tearDown() throws Exception {
    proxy.deinitObserver();
    host.stop();
  }

  private String next() {
    // Blocks until a line arrives, then removes the oldest one.
    host.await(() -> !heard.isEmpty());
    return heard.remove(0);
  }

  /** Android starts the screen asked for, ending those that finished. */
  private <T extends Activity> T open(Class<T> cls) {
    Intent intent;
    // Skips started intents that have no component or name another class; the assertion fails if
    // the queue runs dry first.
    do {
      intent = shadowOf(host.app).getNextStartedActivity();
      assertNotNull(intent);
    } while (intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName()));
    return start(cls, intent);
  }

  private <T extends Activity> T start(Class<T> cls, Intent intent) {
    for (ActivityController<?> c : screens) {
      // Only screens that called finish and are still alive are destroyed, as Android does when
      // the next screen starts.
      if (c.get().isFinishing() && !c.get().isDestroyed()) {
        c.destroy();
      }
    }
    ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
    screens.add(c);
    return c.get();
  }

  /** The next request for a result (sign-in, terms, store), or null. */
  private Intent request() {
    ShadowActivity.IntentForResult r;
    do {
      // Requests with a negative code expect no result in Android, so they are passed over.
      r = shadowOf(game).getNextStartedActivityForResult();
    } while (r != null && r.requestCode < 0);
    return r == null ? null : r.intent;
  }

  /** Another app answers the screen's request, and Android delivers it. */
  private void reply(Activity screen, int code, Intent answer) {
    Intent[] sent = new Intent[1];
    // Waits for the game to start a for-result request, then feeds the answer to the given screen
    // as if that screen had made the request.
    host.await(() -> (sent[0] = request()) != null);
    shadowOf(screen).receiveResult(sent[0], code, answer);
  }

  private static Intent facebook(String id) throws Exception {
    // Registers the user in the graph data and returns the result a Facebook login would send,
    // with token "t-" + id.
    GraphData.putUser(new JSONObject().put("id", id).put("name", "Ann " + id), "t-" + id, new ArrayList<>());
    return new Intent().putExtra("user_id", id).putExtra("access_token", "t-" + id);
  }

  private void install(String pkg) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // Makes the package manager report the package as installed, which the Google and Facebook
    // paths check for.
    shadowOf(host.app.getPackageManager()).installPackage(info);
  }

  private void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
  }

  /** startLogin on a first run: the terms, accepted, then quick login. Returns the uid. */
  private long login() {
    proxy.startLogin("quick");
    UILessAutoLoginActivity auto = open(UILessAutoLoginActivity.class);
    // On a first run, the terms screen opens after the auto-login screen.
    ProtocolActivity terms = open(ProtocolActivity.class);
    click(terms, R.id.lilith_sdk_protocol_accept);
    // The terms screen's own result code is passed back to the auto-login screen.
    reply(auto, shadowOf(terms).getResultCode(), null);
    String login = next();
    // The line must read "login <digits> quick"; the uid is its second word.
    assertTrue(login, login.matches("login \\d+ quick"));
    return Long.parseLong(login.split(" ")[1]);
  }

  private void answerSwitchPrompt(int button) {
    // Progress dialogs are AlertDialogs too, so they are excluded; the wait ends once the real
    // prompt is showing.
    host.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
  }

  @Test
  public void startLogin() {
    long uid = login();
    // A second start reuses the saved account, so it returns the same uid without a terms screen.
    proxy.startLogin("quick");
    open(UILessAutoLoginActivity.class);
    assertEquals("login " + uid + " quick", next());
  }

  @Test
  public void startLoginDeclinedFailedAutoLoginAndOddDevice() {
    proxy.startLogin("quick");
    UILessAutoLoginActivity auto = open(UILessAutoLoginActivity.class);
    ProtocolActivity terms = open(ProtocolActivity.class);
    click(terms, R.id.lilith_sdk_protocol_decline);
    reply(auto, shadowOf(terms).getResultCode(), null);
    // Declining finishes the auto-login screen and reports nothing to the game.
    host.await(auto::isFinishing);
    assertTrue(heard.isEmpty());

    long uid = login();
    ((LoginAccountStore) SdkManager.getInstance().getStore(0))
        .saveAutoLogin(new User(uid, "stolen", LoginType.TYPE_QUICK_LOGIN, false, null));
    // With a different token saved for auto-login, the login still reports the same uid.
    proxy.startLogin("quick");
    open(UILessAutoLoginActivity.class);
    assertEquals("login " + uid + " quick", next());

    // the server refuses an Android id that many devices share (161): the device gets an id of its own
    Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    // Clearing auto-login forces a fresh quick login on the next start.
    sdk.clearAutoLogin();
    proxy.startLogin("quick");
    open(UILessAutoLoginActivity.class);
    String login = next();
    assertTrue(login, login.endsWith(" quick") && !login.equals("login " + uid + " quick"));
    assertNotEquals("9774d56d682e549c", DeviceUtils.getDeviceId(host.app));
  }

  @Test
  public void switchOrLinkAccount() throws Exception {
    long a = login();
    Bundle config = new Bundle();
    // A Google server client id and the Play services package are both set before the Google
    // button is used.
    config.putString("lilith_sdk_google_server_client_id", "client-1");
    sdk.setInitConfig(config);
    install("com.google.android.gms");
    Intent google = new Intent().putExtra("id", "g1").putExtra("id_token", "idt-g1");
    proxy.switchOrLinkAccount();
    UILessAccoutActionActivity action = open(UILessAccoutActionActivity.class);
    click(action, R.id.btn_link);
    UILessSwitchOrLinkActivity link = open(UILessSwitchOrLinkActivity.class);
    click(link, R.id.google_btn);
    reply(link, Activity.RESULT_CANCELED, null);
    // A cancelled Google result reports a failed bind with uid 0 and an empty type.
    assertEquals("bind false 0 ", next());
    click(link, R.id.google_btn);
    reply(link, Activity.RESULT_OK, google);
    // The bind keeps the current account a and its login type quick.
    assertEquals("bind true " + a + " quick", next());

    click(action, R.id.btn_switch);
    UILessSwitchOrLinkActivity change = open(UILessSwitchOrLinkActivity.class);
    click(change, R.id.fb_btn);
    reply(change, Activity.RESULT_CANCELED, null);
    // Cancelling Facebook during a switch reports code -20.
    assertEquals("switchFailed facebook -20", next());
    click(change, R.id.fb_btn);
    reply(change, Activity.RESULT_OK, facebook("fb2"));
    // Pressing positive on the prompt switches to a new Facebook account, so b must not contain a.
    answerSwitchPrompt(DialogInterface.BUTTON_POSITIVE);
    String b = next();
    assertTrue(b, b.endsWith(" facebook") && !b.contains(" " + a + " "));

    // on the Facebook account: Facebook is linked; Google g1 belongs to the first account
    click(action, R.id.btn_link);
    link = open(UILessSwitchOrLinkActivity.class);
    // Facebook shows as linked (button disabled, label visible), while Google shows as free.
    assertFalse(link.findViewById(R.id.fb_btn).isEnabled());
    assertEquals(View.VISIBLE, link.findViewById(R.id.fb_label).getVisibility());
    assertEquals(View.GONE, link.findViewById(R.id.google_label).getVisibility());
    click(link, R.id.google_btn);
    reply(link, Activity.RESULT_OK, google);
    // Declining the switch to g1's account only finishes the link screen.
    answerSwitchPrompt(DialogInterface.BUTTON_NEGATIVE);
    host.await(link::isFinishing);
    click(action, R.id.btn_link);
    link = open(UILessSwitchOrLinkActivity.class);
    click(link, R.id.google_btn);
    reply(link, Activity.RESULT_OK, google);
    answerSwitchPrompt(DialogInterface.BUTTON_POSITIVE);
    // Accepting switches to the first account a, now reported with type google.
    assertEquals("switch " + a + " google", next());
    // An always-true wait lets pending work run, so the emptiness check below sees any late lines.
    host.await(() -> true);
    assertTrue(heard.toString(), heard.isEmpty());
  }

  @Test
  public void switchAndBindScreens() throws Exception {
    long a = login();
    sdk.startSwitchAccount(game, LoginType.TYPE_WECHAT_LOGIN);
    open(UILessSwitchLoginActivity.class);
    // A WeChat switch fails with -1, and NativeGame keeps the failure line.
    assertEquals("switchFailed wechat -1", next());
    assertEquals("false -1 Switch failed 4/3 null null", NativeGame.lastSwitch());
    sdk.bindLogin(game, LoginType.TYPE_WECHAT_LOGIN);
    open(UILessBindActivity.class);
    assertEquals("bind false 0 wechat", next());

    SwitchLoginActivity switchLogin = start(SwitchLoginActivity.class, new Intent(host.app, SwitchLoginActivity.class));
    ViewGroup buttons = switchLogin.findViewById(R.id.login_btn_group);
    // The switch-login screen offers two buttons; the reply shows that the first one starts
    // Facebook login.
    assertEquals(2, buttons.getChildCount());
    buttons.getChildAt(0).performClick();
    reply(switchLogin, Activity.RESULT_OK, facebook("fb1"));
    String b = next();
    assertTrue(b, b.matches("switch \\d+ facebook") && !b.contains(" " + a + " "));

    sdk.startSwitchAccount(game, LoginType.TYPE_QUICK_LOGIN);
    open(UILessSwitchLoginActivity.class);
    // Switching by quick login returns to account a.
    assertEquals("switch " + a + " quick", next());
    assertTrue(NativeGame.lastSwitch(), NativeGame.lastSwitch().startsWith("true 0 null 1/0 " + a + " "));

    // fb1 belongs to the Facebook account: 114 asks to switch to it
    for (int button : new int[] {R.id.lilith_sdk_two_button_negative, R.id.lilith_sdk_two_button_positive}) {
      sdk.bindLogin(game, LoginType.TYPE_FACEBOOK_LOGIN);
      UILessBindActivity bind = open(UILessBindActivity.class);
      reply(bind, Activity.RESULT_OK, facebook("fb1"));
      host.await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog && ShadowDialog.getLatestDialog().isShowing());
      ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
    assertEquals("switchFailed facebook 114", next());
    assertEquals(b, next());
    sdk.bindLogin(game, LoginType.TYPE_FACEBOOK_LOGIN);
    // fb3 belongs to no account, so it binds to the current account, which is b's Facebook
    // account.
    reply(open(UILessBindActivity.class), Activity.RESULT_OK, facebook("fb3"));
    assertEquals("bind true " + b.split(" ")[1] + " facebook", next());
  }

  @Test
  public void idCertificationAndTerms() {
    long uid = login();
    proxy.startIdCertification();
    IdCertificationActivity cert = open(IdCertificationActivity.class);
    EditText name = cert.findViewById(R.id.lilith_sdk_id_cert_name);
    EditText number = cert.findViewById(R.id.lilith_sdk_id_cert_number);
    // A number with an empty name gives the empty-field toast.
    number.setText("11010519491231002X");
    click(cert, R.id.lilith_sdk_id_cert_submit);
    assertEquals(cert.getString(R.string.lilith_sdk_id_cert_empty), ShadowToast.getTextOfLatestToast());
    name.setText("Li Lei");
    // The server rejects this number, and the toast shows its ERR_INVALID_ID code.
    number.setText("110105194912310021");
    click(cert, R.id.lilith_sdk_id_cert_submit);
    host.await(() -> cert.getString(R.string.lilith_sdk_id_cert_failed, CertEndpoints.ERR_INVALID_ID).equals(ShadowToast.getTextOfLatestToast()));
    // The form ending in a lowercase x is accepted and stored with an uppercase X.
    number.setText("11010519491231002x");
    click(cert, R.id.lilith_sdk_id_cert_submit);
    assertEquals("identified", next());
    assertEquals("11010519491231002X", host.server.certs.verifiedId(uid));

    proxy.showTerms();
    ProtocolActivity terms = open(ProtocolActivity.class);
    // When opened by showTerms, the terms screen hides its accept and decline buttons.
    assertEquals(View.GONE, terms.findViewById(R.id.lilith_sdk_protocol_buttons).getVisibility());
    proxy.showPrivacy();
    open(ProtocolActivity.class);
  }

  @Test
  public void shareToFacebookAndCustomService() throws Exception {
    install("com.facebook.katana");
    File photo = new File(host.app.getCacheDir(), "shot.png");
    // An 8x8 PNG written to the cache directory is the photo to share.
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    proxy.shareToFacebook(photo.getPath());
    FacebookShareActivity share = open(FacebookShareActivity.class);
    Intent[] dialog = new Intent[1];
    host.await(() -> (dialog[0] = request()) != null);
    assertNotNull(dialog[0].getParcelableExtra("photo"));
    shadowOf(share).receiveResult(dialog[0], Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
    host.await(share::isFinishing);
    // A path to a missing file finishes the share screen without requesting the dialog.
    proxy.shareToFacebook(photo.getPath() + ".missing");
    FacebookShareActivity missing = open(FacebookShareActivity.class);
    host.await(missing::isFinishing);
    assertEquals(null, request());

    proxy.showCustomService("bumper");
    Intent conversation = shadowOf(game).getNextStartedActivity();
    assertEquals(Helpshift.ACTION_CONVERSATION, conversation.getAction());
    // Opening customer service reports an unread count of 0; the agent reply then raises it to 1.
    assertEquals("unread 0", next());
    Helpshift.postAgentReply(conversation.getStringExtra(Helpshift.EXTRA_USER_ID), "Gems are back.");
    assertEquals("unread 1", next());
  }

  @Test
  public void gettersAndReports() {
    assertEquals("google_play Bumper bumper_app_7301 bumper_game_42 5e1f0c2a9b7d4e63 " + Build.VERSION.RELEASE + " " + Build.MODEL,
        String.join(" ", proxy.getChannelID(), proxy.getAppName(), proxy.getAppID(), proxy.getGameID(),
            proxy.getAndroidId(), proxy.getOSVersion(), proxy.getDeviceModel()));
    assertNotNull(proxy.getGoogleAdId());
    proxy.reportResume();
    proxy.reportPause();
    proxy.reportWithRevenue(4.99);
    proxy.reportRoleCreation("realm1", "user1");
    proxy.reportRoleLevelUp("12");
    proxy.reportRoleLogin("realm1", "user1");
    proxy.reportTutorialComplete();
    proxy.reportRegistrationComplete("quick");
    List<String> sent = new ArrayList<>();
    // Re-reads the server's reports on each poll until at least eight have arrived.
    host.await(() -> {
      sent.clear();
      host.server.reports.reports().forEach(r -> sent.add(r.get("event") + "/" + r.get("info")));
      return sent.size() >= 8;
    });
    // Each event's info holds a token, and the same tokens must reach the attribution client.
    assertTrue(sent.toString(), sent.containsAll(List.of("Purchase/skht3b", "role_create/2izimb", "role_levelup/73dcjs",
        "role_login/nmq0xg", "tutorial_complete/3xsw1u", "completed_registration/j9gc0h")));
    // Resume and pause must give exactly two reports between them.
    assertEquals(2, sent.stream().filter(e -> e.startsWith("resume/") || e.startsWith("pause/")).count());
    List<String> tracked = new ArrayList<>();
    AttributionClient.sentEvents().forEach(e -> tracked.add(e.token));
    assertTrue(tracked.containsAll(List.of("skht3b", "2izimb", "73dcjs", "nmq0xg", "3xsw1u", "j9gc0h")));
  }

  @Test
  public void payAndQueryItems() {
    // Two store items are set up, and A is marked paid so that buying it succeeds.
    PlayBillingService.addItem("A", "inapp", "Gems", "100 gems", "$0.99", "USD");
    PlayBillingService.addItem("B", "inapp", "Coins", "500 coins", "$1.99", "USD");
    Map<String, String> google = new HashMap<>(Map.of("type", "4", "auth_type", "6", "player_id", "g7", "pass", "idt-g7"));
    AccountModule account = (AccountModule) SdkManager.getInstance().getModule(0);
    // Logs a Google user in through the account module directly, since paying needs a logged-in
    // user.
    account.login(google);
    host.await(() -> account.getCurrentUser() != null);
    PlayBillingService.markPaid("A");
    proxy.startPayAbroad("A", "C-1");
    PayActivity pay = open(PayActivity.class);
    Intent[] buy = new Intent[1];
    host.await(() -> (buy[0] = request()) != null);
    // The billing service builds the store's answer to the buy intent, and that answer is
    // delivered to the pay screen.
    Instrumentation.ActivityResult paid = PlayBillingService.answer(buy[0]);
    shadowOf(pay).receiveResult(buy[0], paid.getResultCode(), paid.getResultData());
    assertEquals("pay true A google", next());
    proxy.startQueryPaymentItemsAbroad("[\"B\",\"A\"]");
    // Items come back in the order asked for, B before A.
    assertEquals("items true [{\"itemId\":\"B\",\"itemType\":\"inapp\",\"price\":\"$1.99\",\"title\":\"Coins\",\"desc\":\"500 coins\"},"
        + "{\"itemId\":\"A\",\"itemType\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Gems\",\"desc\":\"100 gems\"}]", next());
    // Malformed JSON reports failure with an empty string, while an empty input reports nothing at
    // all.
    proxy.startQueryPaymentItemsAbroad("[\"B\"");
    assertEquals("items false ", next());
    proxy.startQueryPaymentItemsAbroad("");
    host.await(() -> true);
    assertTrue(heard.isEmpty());
  }

  @Test
  public void accountCallsWithAndWithoutTheService() throws Exception {
    long a = login();
    SDKRemoteCallback callback = new SDKRemoteCallback() {
      public void onCallback(boolean ok, int code, Bundle data) { heard.add("callback " + ok + " " + code); }
    };
    sdk.releaseQuickLoginAccount(callback);
    assertEquals("callback true 0", next());
    // Signing out while not connected still reports success with code 0.
    assertFalse(sdk.isGoogleGamesConnected());
    sdk.signOutGoogleGames(callback);
    assertEquals("callback true 0", next());
    sdk.startSwitchAccount(game, LoginType.TYPE_QUICK_LOGIN);
    open(UILessSwitchLoginActivity.class);
    String quick = next();
    // After the quick account is released, a quick switch creates a new uid.
    assertTrue(quick, quick.matches("switch \\d+ quick") && !quick.contains(" " + a + " "));

    // Clearing the private serviceProxy field by reflection makes the same calls report false and
    // -1.
    Field service = com.galnotra.sdk.LilithSDK.class.getDeclaredField("serviceProxy");
    service.setAccessible(true);
    service.set(sdk, null);
    sdk.releaseQuickLoginAccount(callback);
    assertEquals("callback false -1", next());
    assertFalse(sdk.isGoogleGamesConnected());
    sdk.signOutGoogleGames(callback);
    assertEquals("callback false -1", next());
  }

  @Test
  public void unsupportedCallsOnlyLog() {
    proxy.shareToWechat("https://bumper.example.org", 1);
    proxy.startPayDomestic(1, "p", "t", "o");
    proxy.facebookAppInvite("https://bumper.example.org", "c");
    proxy.facebookLike("https://bumper.example.org");
    proxy.facebookShareUrl("a", "b", "c", "d");
    proxy.startQueryPaymentItemsDomestic("[\"A\"]");
    int errors = 0;
    // Counts error lines under the proxy's tag that start with "unsupport method"; each of the six
    // calls must log one.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LilithSDKProxy.TAG)) {
      errors += item.type == android.util.Log.ERROR && item.msg.startsWith("unsupport method") ? 1 : 0;
    }
    assertEquals(6, errors);
    host.await(() -> true);
    assertTrue(heard.isEmpty());
  }
}
