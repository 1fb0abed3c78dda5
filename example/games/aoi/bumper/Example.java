/*
 * Runs one Robolectric test that plays the game's side of the SDK from start to end. It builds a
 * game activity from a view intent, launches and connects a Host, and gives the proxy a listener
 * that prints each callback. It then walks a first login through the terms screen, a repeat login,
 * identity verification and a few single proxy calls before shutting down. Android's own launching
 * is played by screen(), which consumes the application's queue of started intents. Skipped
 * intents are discarded, so screen() must be called in the order the SDK started the screens.
 */
package games.aoi.bumper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.Host;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activity.IdCertificationActivity;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's host part in both processes (Host), then Unity's side: LilithSDKProxy with
 * a listener that prints every callback, driving the SDK's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Exception {
    Activity game = Robolectric.buildActivity(Activity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("bumper://invite/42"))).setup().get();
    Host host = Host.launch(LilithUILess.class);
    host.connect();

    // Unity's part: the proxy, the game's activity, a listener, the observer
    LilithSDKProxy proxy = LilithSDKProxy.getInstance();
    proxy.setActivity(game);
    proxy.setListener(new LilithSDKListener() {
      public void onLoginFinish(long uid, String token, String type) { print("onLoginFinish", uid, type); }
      public void onLoginFailed(String type, int code) { print("onLoginFailed", type, code); }
      public void onBindFinish(boolean ok, long uid, String token, String type) { print("onBindFinish", ok, uid, type); }
      public void onSwitchAccountFinish(long uid, String token, String type) { print("onSwitchAccountFinish", uid, type); }
      public void onSwitchAccountFailed(String type, int code) { print("onSwitchAccountFailed", type, code); }
      public void onPayFinish(boolean ok, int price, String item, String type) { print("onPayFinish", ok, price, item, type); }
      public void onIdentified() { print("onIdentified"); }
      public void onQueryPaymentItemsFinish(boolean ok, String json) { print("onQueryPaymentItemsFinish", ok, json); }
      public void onReceiveNotification(int count) { print("onReceiveNotification", count); }
    });
    proxy.initObserver();
    System.out.println("channel " + proxy.getChannelID() + ", app " + proxy.getAppName() + " " + proxy.getAppID()
        + ", game " + proxy.getGameID() + ", android id " + proxy.getAndroidId());

    // first login: the terms screen asks first; accepted, quick login follows
    proxy.startLogin("quick");
    // The terms screen is looked for only after the login screen is built, since screen() drops
    // every intent it passes over.
    UILessAutoLoginActivity login = screen(UILessAutoLoginActivity.class);
    ProtocolActivity terms = screen(ProtocolActivity.class);
    terms.findViewById(R.id.lilith_sdk_protocol_accept).performClick();
    // Starts with a negative request code are skipped, so the loop stops at the first screen the
    // login activity started for a result.
    ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
    while (asked.requestCode < 0) {
      asked = shadowOf(login).getNextStartedActivityForResult();
    }
    // Hands the terms screen's result code to the login screen as the answer to that request, with
    // no data, so the login screen sees the acceptance.
    shadowOf(login).receiveResult(asked.intent, shadowOf(terms).getResultCode(), null);
    // Waits until the SDK side reports a current user, that is until the first quick login has
    // come back.
    host.await(() -> host.sdk.queryCurrentUser() != null);
    // the next start logs in with the saved account
    proxy.startLogin("quick");
    // The screen itself is not needed, but pulling its intent keeps the queue in step for the
    // later screen() calls.
    screen(UILessAutoLoginActivity.class);
    host.await(() -> true);
    proxy.startIdCertification();
    IdCertificationActivity cert = screen(IdCertificationActivity.class);
    ((android.widget.EditText) cert.findViewById(R.id.lilith_sdk_id_cert_name)).setText("Li Lei");
    ((android.widget.EditText) cert.findViewById(R.id.lilith_sdk_id_cert_number)).setText("11010519491231002X");
    cert.findViewById(R.id.lilith_sdk_id_cert_submit).performClick();
    host.await(cert::isFinishing);
    proxy.reportRoleLogin("realm1", "user1");
    proxy.startQueryPaymentItemsAbroad("not json");
    proxy.shareToWechat("https://bumper.example.org", 1);
    proxy.deinitObserver();
    host.stop();
  }

  /**
   * Prints the callback name followed by its arguments in brackets, for example onPayFinish[true,
   * 99, item, google].
   */
  private static void print(String callback, Object... args) {
    System.out.println("listener: " + callback + java.util.Arrays.toString(args));
  }

  /**
   * Controllers of every screen built so far. The list is static, so each screen() call scans all
   * earlier screens again.
   */
  private static final List<ActivityController<?>> screens = new ArrayList<>();

  /** Android starts the screen that the SDK asked for, and ends the screens that finished. */
  private static <T extends Activity> T screen(Class<T> cls) {
    for (ActivityController<?> c : screens) {
      // The isDestroyed check keeps a screen that was ended by an earlier call from being
      // destroyed a second time.
      if (c.get().isFinishing() && !c.get().isDestroyed()) {
        c.destroy();
      }
    }
    // Each call pops one started intent and drops those of other classes. The SDK must already
    // have started cls, or the queue runs dry.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    while (!cls.getName().equals(intent.getComponent().getClassName())) {
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    // setup() takes the activity through create, start and resume, so its views exist before the
    // test clicks them.
    ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
    screens.add(c);
    return c.get();
  }
}
