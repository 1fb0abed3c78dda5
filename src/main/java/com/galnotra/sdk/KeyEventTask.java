package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's handling of a key the SDK process asked for (the back key): an exit prompt whose
 * confirmation ends the activity.
 */
final class KeyEventTask implements DialogInterface.OnClickListener {
  private final LilithSDK lilith;
  private final Activity activity;
  private final boolean isForeign;

  KeyEventTask(LilithSDK lilith, Activity activity, boolean isForeign) {
    this.lilith = lilith;
    this.activity = activity;
    this.isForeign = isForeign;
  }

  void execute() {
    AlertDialog dialog = DialogFactory.createBuilder(activity)
        .setTitle(isForeign ? R.string.lilith_sdk_abroad_exit_title : R.string.lilith_sdk_exit_title)
        .setMessage(R.string.lilith_sdk_exit_msg)
        .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, this)
        .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, null)
        .create();
    DialogFactory.setupDialog(dialog, null);
    dialog.show();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.finish();
  }
}
