// Stand-in for the Facebook SDK's com.facebook.internal.FacebookDialogBase: a dialog hands its content
// to the Facebook app with startActivityForResult, and the app's result reaches the registered callback.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
  /** Intent action of the Facebook app's dialog screen; the extra "dialog" names the dialog. */
  public static final String ACTION_DIALOG = "com.facebook.platform.PLATFORM_ACTIVITY";

  private final Activity activity;
  private final int requestCode;

  protected FacebookDialogBase(Activity activity, int requestCode) {
    this.activity = activity;
    this.requestCode = requestCode;
  }

  public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
    ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
      @Override
      public boolean onActivityResult(int resultCode, Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null && extras.containsKey("error")) {
          callback.onError(new FacebookException(extras.getString("error")));
        } else if (resultCode != Activity.RESULT_OK) {
          callback.onCancel();
        } else {
          callback.onSuccess(createResult(extras == null ? new Bundle() : extras));
        }
        return true;
      }
    });
  }

  public void show(CONTENT content) {
    Intent intent = new Intent(ACTION_DIALOG).setPackage(FacebookSdk.APP_PACKAGE);
    intent.putExtra("dialog", getClass().getSimpleName());
    putContent(intent, content);
    activity.startActivityForResult(intent, requestCode);
  }

  protected abstract void putContent(Intent intent, CONTENT content);

  protected abstract RESULT createResult(Bundle data);
}
