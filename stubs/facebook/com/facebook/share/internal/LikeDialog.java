// Stand-in for the Facebook SDK's com.facebook.share.internal.LikeDialog: shown by the Facebook app.
package com.facebook.share.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;

public class LikeDialog extends FacebookDialogBase<LikeContent, LikeDialog.Result> {
  public static final int REQUEST_CODE = 64209;

  public static final class Result {
    private final Bundle data;

    Result(Bundle data) {
      this.data = data;
    }

    public Bundle getData() {
      return data;
    }
  }

  public LikeDialog(Activity activity) {
    super(activity, REQUEST_CODE);
  }

  /**
   * True whenever the Facebook app is installed; the SDK's check does not rest on installation
   * alone.
   */
  public static boolean canShowNativeDialog() {
    return FacebookSdk.isAppInstalled();
  }

  /** The stand-in has no web dialog. */
  public static boolean canShowWebFallback() {
    return false;
  }

  @Override
  protected void putContent(Intent intent, LikeContent content) {
    intent.putExtra("object_id", content.getObjectId());
    intent.putExtra("object_type", content.getObjectType());
  }

  @Override
  protected Result createResult(Bundle data) {
    return new Result(data);
  }
}
