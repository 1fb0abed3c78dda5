/*
 * Handles the accepting button of the switch-account prompt: the dialog closes, a connecting
 * message is shown, and LoginHelper logs in with the kept params and strategy.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

import java.util.Map;

/**
 * "Switch to that account?" accepted: logs in with the signed-in credential; the result reaches
 * the screen's ActivityLoginCallback.
 */
public class ConfirmSwitchListener implements DialogInterface.OnClickListener {
  private final UILessSwitchOrLinkActivity activity;
  private final Map<String, String> bundle;
  private final BaseLoginStrategy strategy;

  public ConfirmSwitchListener(UILessSwitchOrLinkActivity activity, Map<String, String> bundle,
                BaseLoginStrategy strategy) {
    this.activity = activity;
    this.bundle = bundle;
    this.strategy = strategy;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The message is shown before the login starts, so the screen shows progress while the request
    // is out.
    activity.showLoading(activity.getString(R.string.lilith_sdk_abroad_connecting));
    // bundle holds the strategy's login params as a map, not an Android Bundle.
    LoginHelper.loginWith(bundle, strategy);
  }
}
