package com.galnotra.sdk;

import android.view.View;

/** Hands a screen's button clicks to the screen's own onClick. */
public class ActivityClickListener implements View.OnClickListener {
  private final View.OnClickListener target;

  public ActivityClickListener(View.OnClickListener target) {
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    target.onClick(v);
  }
}
