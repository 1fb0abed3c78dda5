package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * The login button of a strategy: its background is the provider's logo, its text the provider's
 * label.
 */
public class CommonLoginButton extends Button {

  public CommonLoginButton(Context context) {
    super(context);
    setTextColor(Color.WHITE);
    setAllCaps(false);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    setAlpha(isPressed() ? 0.6f : 1f);
  }
}
