package com.galnotra.sdk;

/** The choice made in the rate prompt. */
public interface RateActionListener {
  int ACTION_RATE = 0;
  int ACTION_FEEDBACK = 1;
  int ACTION_CLOSE = 2;

  void onAction(int action);
}
