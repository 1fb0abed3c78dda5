/*
 * Frames every SDK dialog screen in one layout. onCreate installs the frame, and the overridden
 * setContentView fills only the frame's content area. A loading dialog is built on first use,
 * shown and hidden around work, and dismissed when the screen closes or is destroyed.
 */
package com.galnotra.sdk.base.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.LoginHelper;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

/** An SDK screen drawn as a dialog: a title, a close control and the content below them. */
public class BaseDialogActivity extends BaseActivity {

  private TextView titleView;
  private ViewGroup contentView;
  private ProgressDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super.setContentView installs the frame itself; the override below only fills the content
    // area, so that area must exist first.
    super.setContentView(R.layout.lilith_sdk_dialog_activity);
    titleView = findViewById(R.id.lilith_sdk_dialog_title);
    contentView = findViewById(R.id.lilith_sdk_dialog_content);
    findViewById(R.id.lilith_sdk_dialog_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });
  }

  @Override
  public void setContentView(int layoutResID) {
    // Existing content is removed, so a second call replaces the layout rather than stacking it;
    // contentView must already be set by onCreate.
    contentView.removeAllViews();
    getLayoutInflater().inflate(layoutResID, contentView, true);
  }

  protected void setDialogTitle(int resId) {
    titleView.setText(resId);
  }

  public void showLoading(String message) {
    if (loadingDialog == null) {
      loadingDialog = LoginHelper.loadingDialog(this);
    }
    loadingDialog.setMessage(message);
    // On a finishing screen only the message is updated.
    if (!isFinishing()) {
      loadingDialog.show();
    }
  }

  public void hideLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  public void closeActivity() {
    hideLoading();
    finish();
  }

  @Override
  protected void onDestroy() {
    hideLoading();
    super.onDestroy();
  }
}
