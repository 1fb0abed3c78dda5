/*
 * Stand-in for the Helpshift customer-service SDK (stubs/helpshift). It keeps one conversation per
 * user in memory, opens its screens as intents carrying the caller's config, the user and the
 * language, and takes agents' replies through postAgentReply (the support desk's side), which
 * raises the user's unread count and tells the events listener.
 */
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Helpshift {
  public static final String ACTION_CONVERSATION = "com.helpshift.action.CONVERSATION";
  public static final String ACTION_FAQS = "com.helpshift.action.FAQS";
  public static final String EXTRA_CONFIG = "com.helpshift.config";
  public static final String EXTRA_USER_ID = "com.helpshift.user_id";
  public static final String EXTRA_LANGUAGE = "com.helpshift.language";
  public static final String EXTRA_MESSAGES = "com.helpshift.messages";

  private static final String ANONYMOUS = "";
  /**
   * Conversations live only in this static map and are gone when the process ends, unlike the
   * Helpshift SDK, whose conversations are kept on Helpshift's servers.
   */
  private static final Map<String, Conversation> conversations = new HashMap<>();
  private static Context appContext;
  private static String platformId;
  private static String userId = ANONYMOUS;
  private static String language;
  private static HelpshiftEventsListener listener;

  private Helpshift() {
  }

  private static final class Conversation {
    final List<String> messages = new ArrayList<>();
    int unread;
  }

  public static synchronized void install(Context context, String platformId, String domain) {
    if (platformId == null || platformId.isEmpty() || domain == null || domain.isEmpty()) {
      throw new IllegalArgumentException("Helpshift needs a platform id and a domain");
    }
    appContext = context.getApplicationContext();
    Helpshift.platformId = platformId + "@" + domain;
  }

  public static synchronized void login(String id) {
    userId = id == null ? ANONYMOUS : id;
  }

  public static synchronized void setLanguage(String lang) {
    language = lang;
  }

  public static synchronized void setEventsListener(HelpshiftEventsListener l) {
    listener = l;
  }

  public static void showConversation(Activity activity, Bundle config) {
    Intent intent;
    synchronized (Helpshift.class) {
      Conversation c = conversation(userId);
      intent = screen(ACTION_CONVERSATION, config);
      intent.putStringArrayListExtra(EXTRA_MESSAGES, new ArrayList<>(c.messages));
      c.unread = 0;
    }
    activity.startActivity(intent);
    notifyCount(0);
  }

  public static void showFAQs(Activity activity, Bundle config) {
    Intent intent;
    synchronized (Helpshift.class) {
      intent = screen(ACTION_FAQS, config);
    }
    activity.startActivity(intent);
  }

  public static synchronized int getUnreadMessageCount() {
    checkInstalled();
    Conversation c = conversations.get(userId);
    return c == null ? 0 : c.unread;
  }

  /** The support desk's side: an agent answers the given user's conversation. */
  public static void postAgentReply(String toUserId, String message) {
    int count;
    synchronized (Helpshift.class) {
      checkInstalled();
      String id = toUserId == null ? ANONYMOUS : toUserId;
      Conversation c = conversation(id);
      c.messages.add(message);
      c.unread++;
      if (!id.equals(userId)) {
        return;
      }
      count = c.unread;
    }
    notifyCount(count);
  }

  private static void notifyCount(int count) {
    HelpshiftEventsListener l;
    synchronized (Helpshift.class) {
      l = listener;
    }
    if (l != null) {
      l.onUnreadCountChanged(count);
    }
  }

  private static Conversation conversation(String id) {
    Conversation c = conversations.get(id);
    if (c == null) {
      c = new Conversation();
      conversations.put(id, c);
    }
    return c;
  }

  private static Intent screen(String action, Bundle config) {
    checkInstalled();
    // The screen is an intent with this stub's own action, limited to the app's package, so it
    // opens only if the app declares an activity for that action; the Helpshift SDK instead shows
    // its own support screens.
    Intent intent = new Intent(action).setPackage(appContext.getPackageName());
    intent.putExtra(EXTRA_CONFIG, config == null ? new Bundle() : new Bundle(config));
    intent.putExtra(EXTRA_USER_ID, userId);
    intent.putExtra(EXTRA_LANGUAGE, language);
    return intent;
  }

  private static void checkInstalled() {
    if (platformId == null) {
      throw new IllegalStateException("Helpshift is not installed");
    }
  }
}
