package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

/** Lets the user pick an image; the content Uri comes back as the activity result. */
public final class ImagePicker {
  private ImagePicker() {}

  public static void pickImage(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    activity.startActivityForResult(intent, requestCode);
  }
}
