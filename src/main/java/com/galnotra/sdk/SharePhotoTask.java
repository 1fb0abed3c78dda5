/*
 * Wraps one bitmap in single-photo share content and shows the owner's share dialog, or reports
 * failure when the owner has no activity.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

/** Shows the share dialog for one photo, on the main thread. */
public class SharePhotoTask implements Runnable {
  private final FacebookLoginStrategy owner;
  private final Bitmap bitmap;

  public SharePhotoTask(FacebookLoginStrategy owner, Bitmap bitmap) {
    this.owner = owner;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // With no activity there is nothing to show a dialog on, so the callback, if set, gets failure
    // with code -1 and no data.
    if (owner.getActivity() == null) {
      if (owner.callback != null) {
        owner.callback.onResult(false, -1, null);
      }
      return;
    }
    SharePhotoContent content = new SharePhotoContent.Builder()
        .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
        .build();
    owner.createShareDialog().show(content);
  }
}
