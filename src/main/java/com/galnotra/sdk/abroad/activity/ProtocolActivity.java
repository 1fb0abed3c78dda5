/*
 * Shows the terms and the privacy text, joined by a blank line, in a dialog-styled activity and
 * reports back through the activity result. Buttons appear only when protocol_style is
 * STYLE_ACCEPT: accept returns RESULT_OK, and decline finishes with RESULT_CANCELED.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;

/** The terms and privacy policy. */
@NotifyLifeCycle
public class ProtocolActivity extends BaseDialogActivity {

  public static final String EXTRA_PROTOCOL_STYLE = "protocol_style";
  public static final int STYLE_ACCEPT = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lilith_sdk_protocol);
    setDialogTitle(R.string.lilith_sdk_protocol_title);
    ((TextView) findViewById(R.id.lilith_sdk_protocol_text)).setText(
        getString(R.string.lilith_sdk_protocol_terms) + "\n\n"
            + getString(R.string.lilith_sdk_protocol_privacy));

    // Cancelled is the default, so back, decline and the view-only style all return
    // RESULT_CANCELED.
    setResult(Activity.RESULT_CANCELED);
    // A missing extra reads as 0, the view-only style, which hides the accept and decline buttons.
    if (getIntent().getIntExtra(EXTRA_PROTOCOL_STYLE, 0) != STYLE_ACCEPT) {
      findViewById(R.id.lilith_sdk_protocol_buttons).setVisibility(View.GONE);
      return;
    }
    findViewById(R.id.lilith_sdk_protocol_accept).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
    findViewById(R.id.lilith_sdk_protocol_decline).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
