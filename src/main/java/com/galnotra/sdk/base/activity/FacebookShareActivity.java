/*
 * A transparent screen that hosts the Facebook strategy while it runs its share action. The file
 * path from the launching intent is copied into the action's extras. The screen finishes when the
 * strategy reports a result, or at once if no Facebook strategy can be created.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;

import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

/**
 * Hosts the Facebook strategy's share-photo action (10) for the image file "share_file_path", so
 * the share dialog's activity result comes back to the strategy.
 */
@NotifyLifeCycle
public class FacebookShareActivity extends BaseActivity {
  private static final String TAG = "FacebookShareActivity";
  public static final String EXTRA_SHARE_FILE_PATH = "share_file_path";
  private static final int ACTION_SHARE_PHOTO = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTransparent(true);
    super.onCreate(savedInstanceState);
    // The listener is null because the strategy is used here only for its share action, not to log
    // in.
    BaseLoginStrategy strategy = LoginStrategies.createStrategy(this,
        LoginType.TYPE_FACEBOOK_LOGIN, null);
    if (strategy == null) {
      LogUtils.e(TAG, "share photo: Facebook is not supported");
      finish();
      return;
    }
    Bundle extras = new Bundle();
    extras.putString(EXTRA_SHARE_FILE_PATH, getIntent().getStringExtra(EXTRA_SHARE_FILE_PATH));
    strategy.doAction(ACTION_SHARE_PHOTO, extras, new BaseLoginStrategy.ActionCallback() {
      @Override
      public void onResult(boolean success, int code, Bundle data) {
        LogUtils.d(TAG, "share photo: success = " + success + ", code = " + code);
        // finish is posted to the UI thread, so the result callback may arrive on any thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        });
      }
    });
  }
}
