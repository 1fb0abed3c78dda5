/*
 * Drives the SDK's login, bind and Facebook action paths under Robolectric, recording each result
 * as a short string in events so a test can wait for it. strategy() hands every login strategy the
 * single Rec object as its listener, and Rec is also registered as the account module's login
 * callback and as an SDK observer. When the SDK opens another app's screen for a result on
 * activity, reply() takes that request and feeds an answer back. GraphData holds the Facebook
 * users and tokens that fbUser() sets up, and config() pushes init settings that some tests need
 * part way through.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.internal.GraphData;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * Event strings from every listener, in arrival order; a copy-on-write list lets the test thread
   * poll it while callbacks add to it.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Bundles from action and page callbacks; tests read the last entry for the payload of the
   * latest result.
   */
  private final List<Bundle> data = new CopyOnWriteArrayList<>();
  private final Rec rec = new Rec();
  private Host host;
  private Activity activity;
  private AccountModule account;

  /** Strategy listener ("third"), LoginCallback ("login"), AutoLoginCallback ("bind"), actions ("action"). */
  private class Rec implements BaseLoginStrategy.LoginResultListener, LoginCallback, AutoLoginCallback,
      BaseLoginStrategy.ActionCallback {
    public void onLoginSuccess(int t, Map<String, String> p, BaseLoginStrategy s) { events.add("third:0"); }
    public void onLoginFailed(int e, Map<String, String> p, BaseLoginStrategy s) { events.add("third:" + e); }
    public void onLoginSuccess(LoginResult r) { events.add("login:0"); }
    public void onLoginFailed(LoginResult r) { events.add("login:" + r.getCode()); }
    /**
     * Bind results carry the token-found flag, so a bind that fails for lack of a logged-in
     * account still shows as bind:101:true.
     */
    public void onAuthSuccess(LoginResult r) { events.add("bind:0:" + r.isTokenFound()); }
    public void onAuthFailed(LoginResult r) { events.add("bind:" + r.getCode() + ":" + r.isTokenFound()); }
    /**
     * A null bundle is stored as an empty one so readers of data need no null check.
     */
    public void onResult(boolean ok, int code, Bundle d) { data.add(d == null ? new Bundle() : d); events.add("action:" + code); }
  }

  /**
   * Receives friend query pages; with 30 friends the last page is index 1, and with none the
   * single page is page:0:false.
   */
  private final SDKRemoteCallback pages = new SDKRemoteCallback() {
    public void onCallback(boolean ok, int code, Bundle d) {
      data.add(d);
      events.add("page:" + d.getInt("pageIndex") + ":" + d.getBoolean("hasNext"));
    }
  };

  @Before
  public void setUp() throws Exception {
    // Both the Facebook token and the graph users are static, so they are cleared to keep one
    // test's Facebook state out of the next.
    AccessToken.setCurrentAccessToken(null);
    GraphData.clear();
    // the game sets these per test (config())
    Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    // Removing both keys makes Google login and app invites start out unconfigured, which the -1
    // results in the tests rely on.
    meta.remove("lilith_sdk_google_server_client_id");
    meta.remove("lilith_sdk_facebook_app_invite_url");
    host = Host.start();
    account = (AccountModule) SdkManager.getInstance().getModule(0);
    account.registerLoginCallback(rec, 0);
    SdkManager.getInstance().addObserver(rec, 0);
    activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
  }

  @After
  public void tearDown() throws Exception {
    host.stop();
  }

  /**
   * Clears the whole list after the match, so the next await cannot match an older copy of the
   * same string; other events that arrived before the match are dropped too.
   */
  private void await(String event) {
    host.await(() -> events.contains(event));
    events.clear();
  }

  private BaseLoginStrategy strategy(LoginType type) {
    // createStrategy returns null for unsupported types such as WeChat, so callers of this helper
    // only use supported ones.
    return LoginStrategies.createStrategy(activity, type, rec);
  }

  /** The screen that the SDK started for a result (the other app). */
  private Intent sent() {
    // The launch may come after startLogin returns, so this polls until a for-result intent is
    // queued; peek leaves it in place for reply().
    host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    return shadowOf(activity).peekNextStartedActivityForResult().intent;
  }

  private void reply(int resultCode, Intent result) {
    // Waits for the launch and removes it from the queue, so the next reply sees the following
    // launch, then delivers the result as the other app's answer.
    Intent request = sent();
    shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request, resultCode, result);
  }

  private static Intent fbAnswer(String userId, String token) {
    return new Intent().putExtra("user_id", userId).putExtra("access_token", token);
  }

  /**
   * Friends are registered before the user. For example, fbUser("fb1", "t1", 2) adds fb1-f0 and
   * fb1-f1 with tokens fb1-ft0 and fb1-ft1 and no friends of their own, then adds fb1 with name
   * Ann fb1, an email, a picture and those two friend ids.
   */
  private static void fbUser(String id, String token, int friends) throws Exception {
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < friends; i++) {
      ids.add(id + "-f" + i);
      GraphData.putUser(new JSONObject().put("id", id + "-f" + i).put("name", "Friend " + i), id + "-ft" + i, new ArrayList<>());
    }
    GraphData.putUser(new JSONObject().put("id", id).put("name", "Ann " + id).put("email", id + "@example.org")
        .put("picture", "https://pics.example.org/" + id), token, ids);
  }

  /**
   * Installs an enabled package so checks for another app, such as Play services or the Facebook
   * app, find it.
   */
  private void install(String pkg) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.enabled = true;
    shadowOf(host.app.getPackageManager()).installPackage(info);
  }

  /**
   * Pushes one init setting, then waits until SdkManager's config bundle holds the key so the next
   * call sees it.
   */
  private void config(String key, String value) {
    Bundle config = new Bundle();
    config.putString(key, value);
    host.sdk.setInitConfig(config);
    host.await(() -> SdkManager.getInstance().getConfigBundle().containsKey(key));
  }

  @Test
  public void quickLoginAutoLoginAndTheAccountQueries() throws Exception {
    // WeChat is not supported, so createStrategy gives null instead of a strategy.
    assertFalse(LoginStrategies.isSupported(LoginType.TYPE_WECHAT_LOGIN));
    assertNull(LoginStrategies.createStrategy(activity, LoginType.TYPE_WECHAT_LOGIN, rec));
    // isFirstLogin stays true only until the first successful login.
    assertTrue(SdkManager.getInstance().isFirstLogin());
    strategy(LoginType.TYPE_QUICK_LOGIN).startLogin();
    await("login:0");
    User first = host.sdk.queryCurrentUser();
    assertTrue(host.sdk.isCurrentUserNewReg());
    assertTrue(host.sdk.queryCurrentUserInfo().containsLoginType(LoginType.TYPE_QUICK_LOGIN));
    assertFalse(SdkManager.getInstance().isFirstLogin());

    // A second quick login on the same device returns the same account, now not newly registered.
    strategy(LoginType.TYPE_QUICK_LOGIN).startLogin();
    await("login:0");
    assertEquals(first.getAppUid(), account.getCurrentUserId());
    assertFalse(host.sdk.isCurrentUserNewReg());

    // autoLogin returns true when a saved login exists and logs in again as the stored user.
    assertTrue(account.autoLogin());
    await("login:0");
    assertEquals(first.getAppUid(), host.sdk.queryCurrentUser().getAppUid());
    assertEquals(LoginType.TYPE_QUICK_LOGIN, account.getCurrentUser().getLoginType());
    // After clearAutoLogin nothing is saved, so autoLogin returns false.
    assertTrue(host.sdk.clearAutoLogin());
    assertFalse(account.autoLogin());

    LoginAccountStore store = (LoginAccountStore) SdkManager.getInstance().getStore(0);
    // A saved user with a credential the server rejects still starts autoLogin, which then fails
    // with 102.
    store.saveAutoLogin(new User(first.getAppUid(), "forged", LoginType.TYPE_QUICK_LOGIN, false, null));
    assertTrue(account.autoLogin());
    await("login:102");

    // released, the device's quick login makes a new account
    host.sdk.getRemoteService().releaseQuickLoginAccount(new SDKRemoteCallback() {
      public void onCallback(boolean ok, int code, Bundle d) { events.add("release:" + code); }
    });
    await("release:0");
    strategy(LoginType.TYPE_QUICK_LOGIN).startLogin();
    await("login:0");
    assertNotEquals(first.getAppUid(), account.getCurrentUserId());
    assertTrue(host.sdk.isCurrentUserNewReg());
  }

  @Test
  public void facebookLoginSyncsTheTokenAndReportsCancelAndError() throws Exception {
    fbUser("fb1", "tok1", 0);
    BaseLoginStrategy fb = strategy(LoginType.TYPE_FACEBOOK_LOGIN);
    fb.startLogin();
    // The login launch asks for public_profile and user_friends.
    assertEquals("public_profile,user_friends", sent().getStringExtra("scope"));
    reply(Activity.RESULT_OK, fbAnswer("fb1", "tok1"));
    // The strategy listener reports before the account login ends; this wait does not clear, so
    // the following await can still see login:0.
    host.await(() -> events.contains("third:0"));
    await("login:0");
    User user = account.getCurrentUser();
    assertEquals(LoginType.TYPE_FACEBOOK_LOGIN, user.getLoginType());
    // The account's Facebook token reaches the server later, so this polls the server's stored
    // token.
    host.await(() -> "tok1".equals(host.server.accounts.facebookToken(user.getAppUid())));

    fb.startLogin();
    // A cancelled screen reports -20 and an answer with an error extra reports -1; neither leads
    // to an account login.
    reply(Activity.RESULT_CANCELED, null);
    await("third:-20");
    fb.startLogin();
    reply(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
    await("third:-1");
    assertFalse(events.contains("login:0"));
  }

  @Test
  public void googleLoginNeedsClientIdAndPlayServices() throws Exception {
    // Without the client id setting Google login fails with -1; with it but no Play services
    // package it fails with -22.
    strategy(LoginType.TYPE_GOOGLE_LOGIN).startLogin();
    await("third:-1");
    config("lilith_sdk_google_server_client_id", "client-1");
    strategy(LoginType.TYPE_GOOGLE_LOGIN).startLogin();
    await("third:-22");

    install("com.google.android.gms");
    BaseLoginStrategy google = strategy(LoginType.TYPE_GOOGLE_LOGIN);
    google.startLogin();
    // Once Play services is installed, the launch carries the configured client id.
    assertEquals("client-1", sent().getStringExtra("server_client_id"));
    reply(Activity.RESULT_CANCELED, null);
    await("third:-20");
    google.startLogin();
    reply(Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("id_token", "idt-g1"));
    await("login:0");
    assertEquals(LoginType.TYPE_GOOGLE_LOGIN, account.getCurrentUser().getLoginType());
    // A Google login yields an account marked safe.
    assertTrue(account.getCurrentUser().isSafe());
  }

  @Test
  public void bindToTheQuickAccountAnd114ForACredentialOfAnother() throws Exception {
    fbUser("fb1", "t1", 0);
    fbUser("fb2", "t2", 0);
    BaseLoginStrategy fb = strategy(LoginType.TYPE_FACEBOOK_LOGIN);
    // Binding with no logged-in account fails with 101 even though the token was found.
    fb.startBind();
    reply(Activity.RESULT_OK, fbAnswer("fb1", "t1"));
    await("bind:101:true");

    strategy(LoginType.TYPE_QUICK_LOGIN).startLogin();
    await("login:0");
    long quick = account.getCurrentUserId();
    // Binding while logged in with the quick account keeps the same uid and adds Facebook to its
    // login types.
    fb.startBind();
    reply(Activity.RESULT_OK, fbAnswer("fb1", "t1"));
    await("bind:0:true");
    assertEquals(quick, account.getCurrentUserId());
    assertTrue(account.getCurrentUser().userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN));

    fb.startLogin();
    reply(Activity.RESULT_OK, fbAnswer("fb2", "t2"));
    await("login:0");
    assertNotEquals(quick, account.getCurrentUserId());
    // fb1 is already bound to the quick account, so binding it while logged in as fb2 fails with
    // 114.
    fb.startBind();
    reply(Activity.RESULT_OK, fbAnswer("fb1", "t1"));
    await("bind:114:true");
  }

  /**
   * Starts the action and, when an answer is given, answers the screen it launched; resultCode is
   * used only with an answer. Returns the first event after the clear.
   */
  private String act(BaseLoginStrategy fb, int action, Bundle extras, int resultCode, Intent answer) {
    events.clear();
    fb.doAction(action, extras, rec);
    if (answer != null) {
      reply(resultCode, answer);
    }
    host.await(() -> !events.isEmpty());
    return events.get(0);
  }

  @Test
  public void facebookActions() throws Exception {
    // The Facebook app is installed so the actions that need it can launch.
    install("com.facebook.katana");
    BaseLoginStrategy fb = strategy(LoginType.TYPE_FACEBOOK_LOGIN);
    Bundle like = new Bundle();
    like.putString("like_url", "https://fb.example.org/bumper");
    like.putBoolean("with_browser", true);
    // With with_browser set, the like action answers 0 at once and opens SDKBrowserActivity
    // instead of waiting for a result.
    assertEquals("action:0", act(fb, 1, like, 0, null));
    assertEquals(SDKBrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    like.putBoolean("with_browser", false);
    // Without the browser, a cancelled screen gives -20.
    assertEquals("action:-20", act(fb, 1, like, Activity.RESULT_CANCELED, new Intent()));

    File photo = new File(host.app.getCacheDir(), "shot.png");
    // An 8x8 PNG is written so the share path points at a real image file.
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Action 10 fails with -1 both with no bundle and with a path to a file that does not exist.
    assertEquals("action:-1", act(fb, 10, null, 0, null));
    Bundle share = new Bundle();
    share.putString("share_file_path", photo.getPath() + ".missing");
    assertEquals("action:-1", act(fb, 10, share, 0, null));
    share.putString("share_file_path", photo.getPath());
    assertEquals("action:0", act(fb, 10, share, Activity.RESULT_OK, new Intent().putExtra("postId", "p1")));
    // The postId in the answer comes back in the action bundle as post_id.
    assertEquals("p1", data.get(data.size() - 1).getString("post_id"));
    share.putString("share_url", "https://bumper.example.org/");
    assertEquals("action:0", act(fb, 11, share, Activity.RESULT_OK, new Intent().putExtra("postId", "p2")));

    Bundle invite = new Bundle();
    invite.putString("preview_url", "https://bumper.example.org/preview.png");
    // The invite fails with -1 until the app invite url setting exists.
    assertEquals("action:-1", act(fb, 2, invite, 0, null));
    config("lilith_sdk_facebook_app_invite_url", "https://bumper.example.org/app");
    assertEquals("action:0", act(fb, 2, invite, Activity.RESULT_OK, new Intent()));

    Bundle request = new Bundle();
    request.putString("request_type_id", "gift");
    // Indexed by flag, so slot 0 is unused: flag 1 expects APP_USERS, flag 2 APP_NON_USERS and
    // flag 3 no filters extra.
    String[] filters = {null, "APP_USERS", "APP_NON_USERS", null};
    for (int flag = 1; flag <= 3; flag++) {
      request.putInt("request_target_flag", flag);
      // Checks the filters extra on the launched intent before act() runs the action again for its
      // result.
      fb.doAction(3, request, rec);
      assertEquals(filters[flag], shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("filters"));
      assertEquals("action:0", act(fb, 3, request, Activity.RESULT_OK, new Intent().putExtra("request", "r" + flag)));
    }
    request.putInt("request_target_flag", 0);
    // Flag 0 fails with -1.
    assertEquals("action:-1", act(fb, 3, request, 0, null));

    // a re-auth for action 1 turns into the friends query, 25 a page
    fbUser("fb1", "t1", 30);
    Bundle reauth = new Bundle();
    // The page callback is stored in SdkManager under a key sent in the bundle, and the pages of
    // the re-auth result reach it through that key.
    reauth.putString("action_callback_key", SdkManager.getInstance().putCallback(pages));
    fb.startActionReAuth(1, reauth);
    reply(Activity.RESULT_OK, fbAnswer("fb1", "t1"));
    // Thirty friends at 25 a page leave 5 friends on page 1, which has no next page.
    await("page:1:false");
    assertEquals(5, new org.json.JSONArray(data.get(data.size() - 1).getString("friends")).length());
    // The re-auth does not count as an account login.
    assertFalse(events.contains("login:0"));
  }

  @Test
  public void facebookManagerActions() throws Exception {
    // This module is reached only through invoke by method name.
    BaseModule manager = SdkManager.getInstance().getModule(4);
    CallbackListener info = (ok, code, d) -> {
      data.add(d == null ? new Bundle() : d);
      events.add("info:" + code);
    };
    manager.invoke("acquireThirdPartyInfo", info);
    // Before any Facebook login, acquireThirdPartyInfo answers 40.
    await("info:40");

    fbUser("fb1", "t1", 0);
    strategy(LoginType.TYPE_FACEBOOK_LOGIN).startLogin();
    // granted_scopes limits the grant to public_profile, so the user_friends check below is false
    // even though login asked for it.
    reply(Activity.RESULT_OK, fbAnswer("fb1", "t1").putExtra("granted_scopes", "public_profile"));
    await("login:0");
    manager.invoke("acquireThirdPartyInfo", info);
    await("info:0");
    // The profile fields come from the graph user made by fbUser.
    ThirdPartyUserInfo me = (ThirdPartyUserInfo) data.get(data.size() - 1).getSerializable("third_party_user_info");
    assertEquals("Ann fb1", me.getName());
    assertEquals("fb1@example.org", me.getEmail());
    assertEquals("https://pics.example.org/fb1", me.getPicture());
    assertTrue((Boolean) manager.invoke("isFacebookContainsPermission", "public_profile"));
    assertFalse((Boolean) manager.invoke("isFacebookContainsPermission", "user_friends"));

    // fb1 has no friends, so the query answers a single page 0 with hasNext false.
    manager.invoke("queryFriends", pages);
    await("page:0:false");
  }
}
