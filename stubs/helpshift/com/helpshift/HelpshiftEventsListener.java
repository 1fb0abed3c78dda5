/*
 * Stand-in for the Helpshift customer-service SDK's event listener (stubs/helpshift): the SDK tells
 * it how many agent messages the current user has not read yet.
 */
package com.helpshift;

public interface HelpshiftEventsListener {
  void onUnreadCountChanged(int count);
}
