package games.aoi.bumper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galnotra.sdk.Host;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Collections;
import java.util.Locale;

/**
 * The start: the game's host part in both processes (Host), then the SDK's calls, printing what
 * comes back. Run it with: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bumper://invite/42"))).setup().get();
        Host host = Host.launch(LilithSDK.class);
        LilithSDK sdk = host.sdk;
        Bundle config = new Bundle();
        config.putString("game_region", "eu");
        sdk.setInitConfig(config);
        sdk.setLocale(Locale.GERMANY);
        sdk.setOrientation(0);
        System.out.println("before connecting, report() = " + sdk.report("role_login", "nmq0xg", "realm1", "user1"));
        sdk.reportResume(game);
        host.connect();
        System.out.println("connected: " + (sdk.getRemoteService() != null));
        System.out.println("SDK process config region = " + SdkManager.getInstance().getConfigBundle().getString("game_region")
                + ", locale = " + SdkManager.getInstance().getLocale() + ", orientation = " + SdkManager.getInstance().getOrientation());
        System.out.println("getInitConfig = " + sdk.getInitConfig());
        System.out.println("report = " + sdk.report("role_login", "nmq0xg", "realm1", "user1"));
        System.out.println("reportWithRevenue = " + sdk.reportWithRevenue("Purchase", "skht3b", "USD", 4.99));
        System.out.println("reportToLilithImmediate = " + sdk.reportToLilithImmediate("level_up", "12"));
        sdk.reportOnCreate(game);
        System.out.println("getLaunchUrl = " + sdk.getLaunchUrl());
        sdk.log("guild", "join", Collections.singletonMap("guild_id", "g1"));
        sdk.log("", "join", null);
        sdk.addDiagnoseUrl(new URL(host.server.url() + "/report"));
        host.await(() -> host.server.reports.logs().size() >= 2 && host.server.reports.reports().size() >= 4);
        System.out.println("server reports = " + host.server.reports.reports());
        System.out.println("server logs = " + host.server.reports.logs());
        System.out.println("queryCurrentUser = " + sdk.queryCurrentUser() + ", isCurrentUserNewReg = "
                + sdk.isCurrentUserNewReg() + ", clearAutoLogin = " + sdk.clearAutoLogin());
        sdk.startBrowserActivity(game, "", "Help");
        sdk.startBrowserActivity(game, "https://example.org/help", "Help");
        System.out.println("browser started with " + org.robolectric.Shadows.shadowOf(game).getNextStartedActivity());
        sdk.reportKeyUpEvent(game, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("back key prompt showing = " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
        host.stop();
    }
}
