package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/** Toasts with the application context, so a finishing activity does not hold them. */
public final class Toaster {
  private Toaster() {}

  public static Toast makeText(Context context, int resId, int duration) {
    return Toast.makeText(context.getApplicationContext(), resId, duration);
  }
}
