/*
 * Inflates a check box and a link into this horizontal layout. Tapping the link starts
 * ProtocolActivity from the widget's own context, and getChecked reports the box's state to
 * whichever screen holds the widget.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;

/** The "I agree to the terms" check box of a login screen; its text opens the terms. */
public class ProtocolWidget extends LinearLayout {

  private final CheckBox checkBox;

  public ProtocolWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // With attachToRoot true the inflated views become children of this layout, which is why
    // findViewById on this widget can find both of them.
    LayoutInflater.from(context).inflate(R.layout.lilith_sdk_widget_protocol, this, true);
    checkBox = findViewById(R.id.lilith_sdk_protocol_check);
    findViewById(R.id.lilith_sdk_protocol_link).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), ProtocolActivity.class));
      }
    });
  }

  public boolean getChecked() {
    return checkBox.isChecked();
  }
}
