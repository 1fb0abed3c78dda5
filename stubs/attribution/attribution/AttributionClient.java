package attribution;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mobile attribution service behind ReportTracker (no such service is reachable
 * here).
 */
public final class AttributionClient {
  private static String appToken;
  private static boolean enabled;
  private static boolean inForeground;
  private static int sessions;
  private static final List<AttributionEvent> sent = new ArrayList<>();
  private static final List<Uri> deepLinks = new ArrayList<>();

  private AttributionClient() {
  }

  public static synchronized void onCreate(Context context, String token) {
    appToken = token;
  }

  public static synchronized void setEnabled(boolean on) {
    enabled = on && appToken != null;
  }

  /** A new session starts each time the app comes to the foreground. */
  public static synchronized void onResume() {
    if (enabled && !inForeground) {
      sessions++;
    }
    inForeground = true;
  }

  public static synchronized void onPause() {
    inForeground = false;
  }

  public static synchronized void trackEvent(AttributionEvent event) {
    if (enabled) {
      sent.add(event);
    }
  }

  public static synchronized void appWillOpenUrl(Uri uri) {
    if (enabled && uri != null) {
      deepLinks.add(uri);
    }
  }

  /** What was sent so far: the test reads it as the service's side would. */
  public static synchronized List<AttributionEvent> sentEvents() {
    return new ArrayList<>(sent);
  }

  public static synchronized int sessionCount() {
    return sessions;
  }

  public static synchronized List<Uri> openedUrls() {
    return new ArrayList<>(deepLinks);
  }
}
