package com.galnotra.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

/** Dialogs in the SDK's look. */
public final class DialogFactory {

  private DialogFactory() {
  }

  public static AlertDialog.Builder createBuilder(Context context) {
    return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
  }

  /** Applies the SDK's window background (the given one, or the SDK's colour) before show(). */
  public static void setupDialog(Dialog dialog, Drawable background) {
    Window window = dialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(background != null ? background
          : new ColorDrawable(dialog.getContext().getResources().getColor(R.color.lilith_sdk_dialog_background)));
    }
  }
}
