package com.galnotra.sdk;

import android.content.DialogInterface;

/** The only button of the SDK's alert (broadcast type 13): the dialog cannot be cancelled otherwise. */
final class DialogClickListener implements DialogInterface.OnClickListener {
  DialogClickListener(LilithSDK.SDKBroadcastReceiver receiver) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
