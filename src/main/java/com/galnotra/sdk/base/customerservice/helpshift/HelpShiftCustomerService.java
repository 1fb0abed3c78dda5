/*
 * Adapts the SDK's customer-service proxy to the Helpshift library. init installs Helpshift from
 * two config values and sets the installed flag only if that succeeds. The FAQ, conversation,
 * unread-count, locale and destroy methods check that flag, so without it they do nothing and the
 * unread count is 0. The caller's current user is logged in to Helpshift before each FAQ,
 * conversation or unread query, and unread-count changes are forwarded to the listener.
 */
package com.galnotra.sdk.base.customerservice.helpshift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RateActionListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;

import java.util.Locale;

/**
 * Customer service over Helpshift, in the game's process: FAQ and conversation screens for the
 * current user, the unread count and its notifications, and the rate prompt.
 */
public class HelpShiftCustomerService extends CustomerServiceProxy {
  private static final String TAG = "HelpShiftCustomerService";
  /**
   * The field is read once into a local in the event callback, so a listener cleared between the
   * null check and the call is not used.
   */
  private volatile CustomerServiceListener listener;
  /**
   * Set only after a successful install.
   */
  private boolean installed;

  private final HelpshiftEventsListener events = new HelpshiftEventsListener() {
    @Override
    public void onUnreadCountChanged(int count) {
      CustomerServiceListener l = listener;
      if (l != null) {
        l.onReceiveNotification(count);
      }
    }
  };

  @Override
  public void init(Context context) {
    // An IllegalArgumentException from install is logged and returns early, leaving installed
    // false and no events listener set.
    try {
      Helpshift.install(context, AppUtils.getConfigValue(context, "lilith_sdk_helpshift_platform_id", null),
          AppUtils.getConfigValue(context, "lilith_sdk_helpshift_domain", null));
    } catch (IllegalArgumentException e) {
      LogUtils.w(TAG, "Helpshift is not configured", e);
      return;
    }
    installed = true;
    Helpshift.setEventsListener(events);
    // The caller's locale, when there is one, is applied right after install.
    Locale locale = getCaller() != null ? getCaller().getLocale() : null;
    if (locale != null) {
      setLocale(locale);
    }
  }

  @Override
  public void destroy() {
    if (installed) {
      Helpshift.setEventsListener(null);
    }
  }

  @Override
  public void setLocale(Locale locale) {
    if (installed) {
      // This takes a language tag, e.g. Locale.US becomes "en-US".
      Helpshift.setLanguage(locale.toLanguageTag());
    }
  }

  @Override
  public void setCustomerServiceListener(CustomerServiceListener listener) {
    this.listener = listener;
  }

  @Override
  public void showFAQs(Activity activity, Bundle extras) {
    if (installed) {
      loginCurrentUser();
      Helpshift.showFAQs(activity, extras);
    }
  }

  @Override
  public int getUnreadMsgCount() {
    if (!installed) {
      return 0;
    }
    // Logging in first makes the count that of the current user.
    loginCurrentUser();
    return Helpshift.getUnreadMessageCount();
  }

  @Override
  public void showConversation(Activity activity, Bundle extras) {
    if (installed) {
      loginCurrentUser();
      Helpshift.showConversation(activity, extras);
    }
  }

  /**
   * Asks whether to rate the game: "rate" opens the review URL, "feedback" the conversation;
   * the listener is told the choice (closing the prompt counts as ACTION_CLOSE).
   */
  @Override
  public void showRate(final Activity activity, final String reviewURL, final RateActionListener rateListener) {
    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Maps the dialog's buttons to actions: positive is rate, neutral is feedback, and
        // anything else (the negative button) is close.
        int action = which == DialogInterface.BUTTON_POSITIVE ? RateActionListener.ACTION_RATE
            : which == DialogInterface.BUTTON_NEUTRAL ? RateActionListener.ACTION_FEEDBACK
            : RateActionListener.ACTION_CLOSE;
        if (action == RateActionListener.ACTION_RATE) {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reviewURL)));
        } else if (action == RateActionListener.ACTION_FEEDBACK) {
          // This goes through showConversation, so without an installed Helpshift the feedback
          // choice opens nothing, though the listener still gets ACTION_FEEDBACK.
          showConversation(activity, null);
        }
        if (rateListener != null) {
          rateListener.onAction(action);
        }
      }
    };
    AlertDialog dialog = DialogFactory.createBuilder(activity)
        .setTitle(R.string.lilith_sdk_rate_title)
        .setMessage(R.string.lilith_sdk_rate_msg)
        .setPositiveButton(R.string.lilith_sdk_rate_now, click)
        .setNeutralButton(R.string.lilith_sdk_rate_feedback, click)
        .setNegativeButton(R.string.lilith_sdk_rate_close, click)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog does not reach the click listener, so this separate path
            // reports ACTION_CLOSE.
            if (rateListener != null) {
              rateListener.onAction(RateActionListener.ACTION_CLOSE);
            }
          }
        })
        .create();
    DialogFactory.setupDialog(dialog, null);
    dialog.show();
  }

  /** Conversations belong to the logged-in player, or to the anonymous user before any login. */
  private void loginCurrentUser() {
    User user = getCaller() != null ? getCaller().queryCurrentUser() : null;
    // A null id is passed when there is no caller or no current user.
    Helpshift.login(user != null ? String.valueOf(user.getAppUid()) : null);
  }
}
