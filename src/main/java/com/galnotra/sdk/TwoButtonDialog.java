/*
 * Inflates a title-less dialog, sizes its window from two dimension resources, and offers
 * chainable setters for title visibility, message and both buttons. Each bound button dismisses
 * the dialog and then calls its listener with the dialog and the matching DialogInterface button
 * constant.
 */
package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** A dialog of the given size with a title, a message and two buttons. */
public class TwoButtonDialog extends Dialog {

  private final TextView titleView;
  private final TextView messageView;
  private final Button negativeButton;
  private final Button positiveButton;

  public TwoButtonDialog(Context context, int widthDimenRes, int heightDimenRes) {
    super(context);
    // requestWindowFeature must come before setContentView; Android throws if it is called after
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.lilith_sdk_two_button_dialog);
    titleView = findViewById(R.id.lilith_sdk_two_button_title);
    messageView = findViewById(R.id.lilith_sdk_two_button_message);
    negativeButton = findViewById(R.id.lilith_sdk_two_button_negative);
    positiveButton = findViewById(R.id.lilith_sdk_two_button_positive);
    Window window = getWindow();
    if (window != null) {
      // getDimensionPixelSize converts each dimension resource to whole pixels. The size is
      // applied only when the dialog has a window.
      window.setLayout(context.getResources().getDimensionPixelSize(widthDimenRes),
          context.getResources().getDimensionPixelSize(heightDimenRes));
    }
  }

  public TwoButtonDialog setTitleVisibility(int visibility) {
    titleView.setVisibility(visibility);
    return this;
  }

  public TwoButtonDialog setMessage(int stringRes) {
    messageView.setText(stringRes);
    return this;
  }

  public TwoButtonDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
    bind(negativeButton, textRes, listener, DialogInterface.BUTTON_NEGATIVE);
    return this;
  }

  public TwoButtonDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
    bind(positiveButton, textRes, listener, DialogInterface.BUTTON_POSITIVE);
    return this;
  }

  private void bind(Button button, int textRes, final DialogInterface.OnClickListener listener,
           final int which) {
    button.setText(textRes);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing first closes the dialog even when the listener is null, and the listener sees
        // a dialog that is already dismissed.
        dismiss();
        if (listener != null) {
          // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so a single listener can tell the two
          // buttons apart.
          listener.onClick(TwoButtonDialog.this, which);
        }
      }
    });
  }
}
