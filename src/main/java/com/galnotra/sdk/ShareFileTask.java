/*
 * Loads a bitmap to share, either from a plain file path or through the ContentResolver for a Uri
 * with a scheme, then passes it to the Facebook login strategy's handleBitmap.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.InputStream;

/** Decodes a file path or a content Uri off the main thread and hands the bitmap to the share. */
public class ShareFileTask implements Runnable {
  private static final String TAG = "ShareFileTask";

  private final FacebookLoginStrategy owner;
  private final String path;

  public ShareFileTask(FacebookLoginStrategy owner, String path) {
    this.owner = owner;
    this.path = path;
  }

  @Override
  public void run() {
    Bitmap bitmap = null;
    Uri uri = Uri.parse(path);
    if (uri.getScheme() == null) {
      bitmap = BitmapFactory.decodeFile(path);
    } else {
      try {
        InputStream in = SdkManager.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        try {
          bitmap = BitmapFactory.decodeStream(in);
        } finally {
          in.close();
        }
      } catch (Exception e) {
        // Open and decode errors are only logged, so bitmap stays null.
        LogUtils.w(TAG, "warning:", e);
      }
    }
    // Runs even when bitmap is null, so handleBitmap must cope with a failed load.
    owner.handleBitmap(bitmap);
  }
}
