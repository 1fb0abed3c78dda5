package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

/** Receives the activity results of the SDK activity whose class it names. */
public abstract class ActivityListener {
  private final String activityClassName;

  protected ActivityListener(String activityClassName) {
    this.activityClassName = activityClassName;
  }

  public String getActivityClassName() {
    return activityClassName;
  }

  /** @return true when the result was this listener's */
  public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
