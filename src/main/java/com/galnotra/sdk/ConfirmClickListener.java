package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.special.uiless.UILessBindActivity;

import java.util.Map;

/**
 * Accepts a prompt: the pay screen's not-safe one ends the payment unpaid; the bind screen's
 * "switch to the owner of this credential?" logs in with it.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
  /** The pay result code when the account is not safe. */
  public static final int CODE_NOT_SAFE = -2;

  private final GooglePayStrategy owner;
  private final Map<String, String> loginParams;
  private final BaseLoginStrategy strategy;

  public ConfirmClickListener(GooglePayStrategy owner) {
    this.owner = owner;
    this.loginParams = null;
    this.strategy = null;
  }

  public ConfirmClickListener(UILessBindActivity activity, Map<String, String> loginParams,
                BaseLoginStrategy strategy) {
    this.owner = null;
    this.loginParams = loginParams;
    this.strategy = strategy;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (owner != null) {
      owner.notifyResult(false, CODE_NOT_SAFE, owner.getPayInfo());
    } else {
      LoginHelper.loginWith(loginParams, strategy);
    }
  }
}
