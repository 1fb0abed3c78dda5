package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;

/** The JNI bridge of the UI-less variant: account switch results go to the game's native side. */
public class UILessJniBridge extends JniBridge {

  /**
   * The one switch observer of this process; a later bridge (after an SDK restart) replaces it,
   * so each switch reaches the native side once.
   */
  private static SwitchAccountObserver switchObserver;

  public UILessJniBridge() {
    LilithSDK sdk = LilithSDK.getInstance();
    if (switchObserver != null) {
      sdk.removeSDKObserver(switchObserver);
    }
    switchObserver = new SwitchAccountObserver(this);
    sdk.addSDKObserver(switchObserver);
  }

  /** Implemented by the game's native library. uid and token are null on failure. */
  native void callSwitchFinished(boolean success, int code, String msg, int loginType,
                 int authType, String uid, String token);
}
