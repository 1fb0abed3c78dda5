/*
 * Runs a dialog-style screen that either links a Facebook or Google sign-in to the current account
 * or switches to another account through one of them, chosen by the PARAM_ACTION_TYPE extra.
 * onCreate picks the mode, sets the title, sets the button states from the current user's linked
 * login types and registers callbacks, and onDestroy unregisters the same ones. A button click
 * creates a login strategy and records it in pendingStrategies; link mode then starts a bind, and
 * switch mode starts a re-auth. Results go out as UILESS_RESULT broadcasts restricted to the app's
 * own package, sent from the auth callbacks here or through the static entry points used by the
 * helper callbacks.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.ActivityClickListener;
import com.galnotra.sdk.ActivityLoginCallback;
import com.galnotra.sdk.ActivityReAuthCallback;
import com.galnotra.sdk.AutoLoginCallback;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.CancelSwitchListener;
import com.galnotra.sdk.ConfirmSwitchListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ReAuthListener;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 无UI模式下的、切换或关联账号
 *
 */
@NotifyLifeCycle
public class UILessSwitchOrLinkActivity extends BaseDialogActivity
    implements View.OnClickListener, BaseLoginStrategy.AuthListener {
  private static final String TAG = "UILessSwitchOrLinkActivity";

  /**
   * One instance is shared by both buttons and is attached to a button only when
   * refreshButtonStates makes that button clickable.
   */
  private final ActivityClickListener clickListener = new ActivityClickListener(this);
  private View googleLayout, fbLayout;
  private TextView fbLabel, googleLabel;
  private Button fbButton, googleButton;

  static final int ACTION_LINK = 0;
  static final int ACTION_SWITCH = 1;

  static final String PARAM_ACTION_TYPE = "params_action_type";

  /**
   * Defaults to link when the intent has no PARAM_ACTION_TYPE extra. Any other value leaves the
   * title unset, registers no callbacks and attaches no button listeners.
   */
  private int actionType = ACTION_LINK;

  /**
   * Holds the last strategy and auth bundle per login type. A click writes an entry with an empty
   * bundle, or with a null strategy when none could be created, and startReAuth and onAuthSuccess
   * overwrite it. Nothing removes entries, so a later lookup sees the most recent attempt for that
   * type.
   */
  private final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> pendingStrategies =
      new HashMap<LoginType, Pair<BaseLoginStrategy, Map<String, String>>>();

  private final LoginCallback loginCallback = new ActivityLoginCallback(this);
  private final AutoLoginCallback reAuthCallback = new ActivityReAuthCallback(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link);
    fbLayout = findViewById(R.id.fb_layout);
    googleLayout = findViewById(R.id.google_layout);
    fbButton = findViewById(R.id.fb_btn);
    googleButton = findViewById(R.id.google_btn);
    fbLabel = findViewById(R.id.fb_label);
    googleLabel = findViewById(R.id.google_label);

    Intent intent = getIntent();
    if (intent != null && intent.hasExtra(PARAM_ACTION_TYPE)) {
      actionType = intent.getIntExtra(PARAM_ACTION_TYPE, ACTION_LINK);
    }

    switch (actionType) {
      case ACTION_LINK:
        setDialogTitle(R.string.lilith_sdk_sp_uiless_swith_or_link_link_title);
        break;
      case ACTION_SWITCH:
        setDialogTitle(R.string.lilith_sdk_sp_uiless_swith_or_link_switch_title);
        break;
      default:
        break;
    }

    // Button states depend on actionType, so this call must come after the extra is read.
    refreshButtonStates();

    // Link mode also observes re-auth results through the SDK manager, and both modes listen for
    // login results. onDestroy removes exactly the same set, so actionType must not change in
    // between.
    switch (actionType) {
      case ACTION_LINK:
        SdkManager.getInstance().addObserver(reAuthCallback, 0);
        registerLoginCallback(loginCallback, 0);
        break;
      case ACTION_SWITCH:
        registerLoginCallback(loginCallback, 0);
        break;
      default:
        break;
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    switch (actionType) {
      case ACTION_LINK:
        SdkManager.getInstance().removeObserver(reAuthCallback);
        unregisterLoginCallback(loginCallback);
        break;
      case ACTION_SWITCH:
        unregisterLoginCallback(loginCallback);
        break;
      default:
        break;
    }

  }

  /**
   * A login type that isn't supported hides its whole row. In link mode, a type the current user
   * already has is shown disabled with its label visible, and otherwise it is clickable. If there
   * is no current user or no provider module, the link buttons keep their layout defaults and get
   * no listener. Switch mode makes every supported type clickable whatever the user has.
   */
  private void refreshButtonStates() {
    AccountProvider accountProvider =
        (AccountProvider) SdkManager.getInstance().getModule(0);
    User user = null;
    if (accountProvider != null) {
      user = accountProvider.getCurrentUser();
    }
    if (!LoginStrategies.isSupported(LoginType.TYPE_FACEBOOK_LOGIN)) {
      fbLayout.setVisibility(View.GONE);
    } else {
      if (actionType == ACTION_LINK) {
        if (user != null) {
          if (user.userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {
            fbButton.setEnabled(false);
            fbLabel.setVisibility(View.VISIBLE);
          } else {
            fbButton.setEnabled(true);
            fbButton.setOnClickListener(clickListener);
            fbLabel.setVisibility(View.GONE);
          }
        }
      } else if (actionType == ACTION_SWITCH) {
        fbButton.setEnabled(true);
        fbButton.setOnClickListener(clickListener);
        fbLabel.setVisibility(View.GONE);
      }
    }

    if (!LoginStrategies.isSupported(LoginType.TYPE_GOOGLE_LOGIN)) {
      googleLayout.setVisibility(View.GONE);
    } else {
      if (actionType == ACTION_LINK) {
        if (user != null) {
          if (user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN)) {
            googleButton.setEnabled(false);
            googleLabel.setVisibility(View.VISIBLE);
          } else {
            googleButton.setEnabled(true);
            googleButton.setOnClickListener(clickListener);
            googleLabel.setVisibility(View.GONE);
          }
        }
      } else if (actionType == ACTION_SWITCH) {
        googleButton.setEnabled(true);
        googleButton.setOnClickListener(clickListener);
        googleLabel.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Asks the user to confirm a switch. A missing bundle or strategy closes the screen without
   * showing anything. The message is the Facebook one unless the strategy is Google, and the
   * confirm listener gets the bundle and strategy passed through.
   */
  private void showSwitchConfirmDialog(Map<String, String> bundle, BaseLoginStrategy strategy) {
    if (bundle == null || strategy == null) {
      closeActivity();
      return;
    }

    int msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_switch_msg;
    switch (strategy.getType()) {
      case TYPE_FACEBOOK_LOGIN:
        msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_switch_msg;
        break;
      case TYPE_GOOGLE_LOGIN:
        msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_google_switch_msg;
        break;
      default:
        break;
    }

    AlertDialog.Builder builder = DialogFactory.createBuilder(this);
    builder.setCancelable(false);
    builder.setMessage(msgId);
    builder.setNegativeButton(R.string.lilith_sdk_abroad_common_cancel,
        new CancelSwitchListener(this));
    builder.setPositiveButton(R.string.lilith_sdk_abroad_common_confirm,
        new ConfirmSwitchListener(this, bundle, strategy));
    AlertDialog dialog = builder.create();

    dialog.setCanceledOnTouchOutside(true);
    DialogFactory.setupDialog(dialog, null);
    // Showing a dialog on a finishing activity can throw a window error, so the show is skipped
    // when the activity is finishing and any exception is only logged.
    try {
      if (!isFinishing()) {
        dialog.show();
      }
    } catch (Exception exp) {
      LogUtils.w(TAG, "warning:", exp);
    }
  }

  /**
   * Builds a separate strategy whose results go to a ReAuthListener instead of this activity,
   * records it with an empty bundle and starts re-auth. When no strategy can be created nothing
   * happens, so no failure broadcast is sent.
   */
  private void startReAuth(LoginType loginType) {
    BaseLoginStrategy strategy =
        LoginStrategies.createStrategy(this, loginType, new ReAuthListener(this, loginType));
    if (strategy != null) {
      pendingStrategies.put(strategy.getType(),
          new Pair<BaseLoginStrategy, Map<String, String>>(strategy,
              new HashMap<String, String>()));
      strategy.startActionReAuth(0, null);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == fbButton) {
      startLoginOrBind(LoginType.TYPE_FACEBOOK_LOGIN);
    } else if (v == googleButton) {
      startLoginOrBind(LoginType.TYPE_GOOGLE_LOGIN);
    }
  }

  /**
   * The entry is recorded before the null check, so a failed creation still leaves a pair holding
   * a null strategy. A null strategy is reported as a canceled failure, which also closes the
   * screen; in switch mode the reason is -1.
   */
  private void startLoginOrBind(LoginType loginType) {
    BaseLoginStrategy strategy = LoginStrategies.createStrategy(this, loginType, this);
    pendingStrategies.put(loginType, new Pair<BaseLoginStrategy, Map<String, String>>(strategy,
        new HashMap<String, String>()));
    if (strategy == null) {
      switch (actionType) {
        case ACTION_LINK:
          sendLinkFailedBroadcast(true);
          break;
        case ACTION_SWITCH:
          sendSwitchFailedBroadcast(loginType, -1, true);
          break;
        default:
          break;
      }
    } else {
      switch (actionType) {
        case ACTION_LINK:
          strategy.startBind();
          break;
        case ACTION_SWITCH:
          // The strategy created above starts nothing here, because startReAuth creates and
          // records its own.
          startReAuth(loginType);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAuthSuccess(int loginMode, Map<String, String> bundle, BaseLoginStrategy strategy) {
    showLoading(getString(R.string.lilith_sdk_abroad_connecting));
    if (strategy != null) {
      pendingStrategies.put(strategy.getType(),
          new Pair<BaseLoginStrategy, Map<String, String>>(strategy, bundle));
    }
  }

  @Override
  public void onAuthFailed(int loginErr, Map<String, String> bundle, BaseLoginStrategy strategy) {
    if (strategy != null) {
      switch (actionType) {
        case ACTION_LINK:
          sendLinkFailedBroadcast(false);
          break;
        case ACTION_SWITCH:
          sendSwitchFailedBroadcast(strategy.getType(), loginErr, false);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Static entry points for the result helpers (ActivityReAuthCallback, ActivityLoginCallback,
   * ReAuthListener).
   */
  public static void sendLinkSuccessFor(UILessSwitchOrLinkActivity activity) {
    activity.sendLinkSuccessBroadcast();
  }

  public static void sendLinkFailureFor(UILessSwitchOrLinkActivity activity, boolean canceled) {
    activity.sendLinkFailedBroadcast(canceled);
  }

  public static void sendSwitchSuccessFor(UILessSwitchOrLinkActivity activity) {
    activity.sendSwitchSuccessBroadcast();
  }

  public static void sendSwitchFailureFor(UILessSwitchOrLinkActivity activity, LoginType type,
      int reason, boolean canceled) {
    activity.sendSwitchFailedBroadcast(type, reason, canceled);
  }

  public static void showSwitchConfirmFor(UILessSwitchOrLinkActivity activity,
      Map<String, String> bundle, BaseLoginStrategy strategy) {
    activity.showSwitchConfirmDialog(bundle, strategy);
  }

  /**
   * The strategy and auth bundle last recorded for the type, or null.
   */
  public static Pair<BaseLoginStrategy, Map<String, String>> getPendingStrategy(
      UILessSwitchOrLinkActivity activity, LoginType type) {
    // Reads the map directly, so the result is null when no click or auth has happened for that
    // type.
    return activity.pendingStrategies.get(type);
  }

  /**
   * Success needs a current user, and without one a canceled link failure is reported instead. The
   * uid, token and login type come from that user at the moment of sending.
   */
  private void sendLinkSuccessBroadcast() {
    AccountProvider accountProvider =
        (AccountProvider) SdkManager.getInstance().getModule(0);
    User user = accountProvider.getCurrentUser();
    if (user != null) {
      Intent intent = new Intent(BroadcastActions.UILESS_RESULT.getAction(this));
      intent.setPackage(getPackageName());
      intent.putExtra("type", 4);
      intent.putExtra("success", true);
      intent.putExtra("uid", user.getAppUid());
      intent.putExtra("token", user.getAppToken());
      intent.putExtra("login_type", user.getLoginType());
      sendBroadcast(intent);
      closeActivity();
    } else {
      sendLinkFailedBroadcast(true);
    }
  }

  /**
   * canceled decides whether the screen closes: it is true for aborted flows and false after an
   * auth error, so the user can retry.
   */
  private void sendLinkFailedBroadcast(boolean canceled) {
    Intent intent = new Intent(BroadcastActions.UILESS_RESULT.getAction(this));
    intent.setPackage(getPackageName());
    intent.putExtra("type", 4);
    intent.putExtra("success", false);
    sendBroadcast(intent);
    if (canceled) {
      closeActivity();
    }
  }

  /**
   * A missing user is reported as a canceled switch failure with TYPE_NONE and reason -1, which
   * also closes the screen.
   */
  private void sendSwitchSuccessBroadcast() {
    AccountProvider accountProvider =
        (AccountProvider) SdkManager.getInstance().getModule(0);
    User user = accountProvider.getCurrentUser();
    if (user != null) {
      Intent intent = new Intent(BroadcastActions.UILESS_RESULT.getAction(this));
      intent.setPackage(getPackageName());
      intent.putExtra("type", 6);
      intent.putExtra("uid", user.getAppUid());
      intent.putExtra("token", user.getAppToken());
      intent.putExtra("login_type", user.getLoginType());
      sendBroadcast(intent);
      closeActivity();
    } else {
      sendSwitchFailedBroadcast(LoginType.TYPE_NONE, -1, true);
    }
  }

  /**
   * reason is -1 when no auth attempt produced an error code. Otherwise it is the loginErr from
   * onAuthFailed.
   */
  private void sendSwitchFailedBroadcast(LoginType type, int reason, boolean canceled) {
    Intent intent = new Intent(BroadcastActions.UILESS_RESULT.getAction(this));
    intent.setPackage(getPackageName());
    intent.putExtra("type", 6);
    intent.putExtra("success", false);
    intent.putExtra("login_type", type);
    intent.putExtra("", reason);
    sendBroadcast(intent);
    if (canceled) {
      closeActivity();
    }
  }
}
