package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

/**
 * Hands the host activity's results to a FacebookLoginStrategy: the picked image for a photo
 * share, everything else to its CallbackManager (login and the Facebook dialogs).
 */
public class LoginActivityListener extends ActivityListener {
  private final FacebookLoginStrategy owner;

  public LoginActivityListener(FacebookLoginStrategy owner, String activityClassName) {
    super(activityClassName);
    this.owner = owner;
  }

  @Override
  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // The picked image belongs to the strategy that was asked to share.
    if (requestCode == FacebookLoginStrategy.REQUEST_CODE && owner.callback != null) {
      if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
        SdkManager.getInstance().getThreadManager().getExecutor()
            .execute(new ShareFileTask(owner, data.getData().toString()));
      } else {
        owner.handleBitmap(null);
      }
      return true;
    }
    return owner.callbackManager != null
        && owner.callbackManager.onActivityResult(requestCode, resultCode, data);
  }
}
