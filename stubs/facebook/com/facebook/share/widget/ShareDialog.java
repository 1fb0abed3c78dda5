// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shown by the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
  public static final int REQUEST_CODE = 64207;

  public ShareDialog(Activity activity) {
    super(activity, REQUEST_CODE);
  }

  /**
   * The content type is ignored here and only an installed Facebook app counts, whereas the SDK's
   * canShow answers according to the kind of content.
   */
  public static boolean canShow(Class<? extends ShareContent> contentType) {
    return FacebookSdk.isAppInstalled();
  }

  public static void show(Activity activity, ShareContent content) {
    new ShareDialog(activity).show(content);
  }

  @Override
  protected void putContent(Intent intent, ShareContent content) {
    if (content instanceof ShareLinkContent) {
      ShareLinkContent link = (ShareLinkContent) content;
      intent.putExtra("link", String.valueOf(link.getContentUrl()));
      intent.putExtra("title", link.getContentTitle());
      intent.putExtra("description", link.getContentDescription());
      intent.putExtra("image", link.getImageUrl() == null ? null : link.getImageUrl().toString());
    } else if (content instanceof SharePhotoContent) {
      intent.putExtra("photo", ((SharePhotoContent) content).getPhotos().get(0).getBitmap());
    }
  }

  @Override
  protected Sharer.Result createResult(Bundle data) {
    return new Sharer.Result(data.getString("postId"));
  }
}
