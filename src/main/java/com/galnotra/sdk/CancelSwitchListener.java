/*
 * Handles the refusing button of the switch-account prompt: the dialog is dismissed, then the
 * switch-or-link screen behind it closes, and no login is made.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.UILessSwitchOrLinkActivity;

/** "Switch to that account?" refused: the screen closes. */
public class CancelSwitchListener implements DialogInterface.OnClickListener {
  private final UILessSwitchOrLinkActivity activity;

  public CancelSwitchListener(UILessSwitchOrLinkActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.closeActivity();
  }
}
