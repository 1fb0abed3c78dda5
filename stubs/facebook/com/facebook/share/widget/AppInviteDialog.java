// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: shown by the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
  public static final int REQUEST_CODE = 64211;

  public static final class Result {
    private final Bundle data;

    Result(Bundle data) {
      this.data = data;
    }

    public Bundle getData() {
      return data;
    }
  }

  public AppInviteDialog(Activity activity) {
    super(activity, REQUEST_CODE);
  }

  /**
   * True whenever the Facebook app is installed; the SDK's canShow does not rest on installation
   * alone.
   */
  public static boolean canShow() {
    return FacebookSdk.isAppInstalled();
  }

  @Override
  protected void putContent(Intent intent, AppInviteContent content) {
    intent.putExtra("app_link_url", content.getApplinkUrl());
    intent.putExtra("preview_image_url", content.getPreviewImageUrl());
  }

  @Override
  protected Result createResult(Bundle data) {
    return new Result(data);
  }
}
