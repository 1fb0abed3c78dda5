package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

/** Customer service: FAQ, conversation with an agent, unread messages and the rate prompt. */
public interface CustomerServiceInterface {

  void setCustomerServiceListener(CustomerServiceListener listener);

  void showFAQs(Activity activity, Bundle extras);

  int getUnreadMsgCount();

  void showConversation(Activity activity, Bundle extras);

  void showRate(Activity activity, String reviewURL, RateActionListener listener);

  interface CustomerServiceListener {
    /** @param count the number of unread messages */
    void onReceiveNotification(int count);
  }
}
