package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

/** The account module (module 0): the logged-in account. */
public interface AccountProvider {

  /** @return the logged-in user, or null */
  User getCurrentUser();

  long getCurrentUserId();

  /** Forgets the saved account, so the next start does not log in with it. */
  void clearAutoLogin();

  void releaseQuickLoginAccount(BundleCallback callback);
}
