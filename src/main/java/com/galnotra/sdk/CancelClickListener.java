package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;
import com.galnotra.sdk.special.uiless.UILessBindActivity;

/**
 * Refuses a prompt: the pay screen's not-safe one ends the payment unpaid; the bind screen's switch
 * prompt ends the bind with its error 114.
 */
public class CancelClickListener implements DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener {
  private final GooglePayStrategy owner;
  private final UILessBindActivity bindActivity;

  public CancelClickListener(GooglePayStrategy owner) {
    this.owner = owner;
    this.bindActivity = null;
  }

  public CancelClickListener(UILessBindActivity activity) {
    this.owner = null;
    this.bindActivity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (owner != null) {
      owner.notifyResult(false, ConfirmClickListener.CODE_NOT_SAFE, owner.getPayInfo());
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (bindActivity != null) {
      UILessBindActivity.sendBindFailureFor(bindActivity,
          UILessBindActivity.getBindType(bindActivity), 114);
    }
  }
}
