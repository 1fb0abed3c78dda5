/*
 * Implements the customizable-UI variant of the SDK. Each account entry point checks its arguments
 * and opens a dedicated activity. The Google Games and quick-login-release calls are forwarded to
 * the remote service. The activity launchers do nothing when the activity, or the login or bind
 * type, is null, so the caller gets no feedback in that case. The remote calls share one pattern:
 * get the service from the base class and pass the callback through. When the service is absent or
 * the call throws RemoteException, the callback is told of failure with code -1.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LoginUiProvider;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;

/**
 * <p>@description 海外UI可定制版本的SDK实现</p>
 */
public class LilithUILess extends LilithSDK implements LoginUiProvider {

    private static final String TAG = "LilithUILess";

    @Override
    public void initJni() {
        // Replaces the shared JniBridge instance, so any code that reads it afterwards gets the
        // UILessJniBridge.
        JniBridge.setInstance(new UILessJniBridge());
    }

    @Override
    public void startLogin(Activity activity) {
        //启动自动登录/注册页面
        if (activity != null) {
            // Started from the caller's own activity context with no extras; the auto-login screen
            // works out what to do by itself.
            activity.startActivity(new Intent(activity, UILessAutoLoginActivity.class));
        }
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        //切换账户,有登录和切换列表(包括绑定账户)页面
        if (activity != null) {
            Intent intent = new Intent(activity, UILessSwitchOrLinkActivity.class);
            // ACTION_SWITCH selects the switch mode of the shared switch-or-link screen; the
            // chooser screen sends ACTION_LINK to the same activity for binding.
            intent.putExtra(UILessSwitchOrLinkActivity.PARAM_ACTION_TYPE, UILessSwitchOrLinkActivity.ACTION_SWITCH);
            activity.startActivity(intent);
        }
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        //切换到指定登录方式
        if (activity != null && loginType != null) {
            Intent intent = new Intent(activity, UILessSwitchLoginActivity.class);
            // LoginType goes in as a Serializable extra; UILessSwitchLoginActivity reads it back
            // with getSerializableExtra under this same key.
            intent.putExtra(UILessSwitchLoginActivity.EXTRA_LOGIN_TYPE, loginType);
            activity.startActivity(intent);
        }
    }

    @Override
    public void bindLogin(Activity activity, LoginType bindType) {
        //绑定账户
        if (activity != null && bindType != null) {
            Intent intent = new Intent(activity, UILessBindActivity.class);
            // The key is a plain literal rather than a shared constant, so it has to match the key
            // the bind screen reads.
            intent.putExtra("bind_type", bindType);
            activity.startActivity(intent);
        }
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        //切换或者绑定账户的选择页面
        if (activity != null) {
            activity.startActivity(new Intent(activity, UILessAccoutActionActivity.class));
        }
    }

    /**
     * With no remote service, the callback still gets onResult(false, -1) with an errMsg; a
     * RemoteException from the service call gives it a failure with -1.
     */
    @Override
    public void releaseQuickLoginAccount(SDKRemoteCallback callback) {
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.releaseQuickLoginAccount(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Failure after the call was attempted is reported through onCallback with null
                // data, whereas the no-service branch below uses onResult with an errMsg bundle.
                if (callback != null) {
                    callback.onCallback(false, -1, null);
                }
            }
        } else {
            if (callback != null) {
                Bundle data = new Bundle();
                data.putString("errMsg", "Service unavailable");
                try {
                    // onResult is itself declared to throw RemoteException, which is why it needs
                    // its own try/catch here.
                    callback.onResult(false, -1, data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isGoogleGamesConnected() {
        // Starts false, so both a missing service and a RemoteException are reported as not
        // connected.
        boolean result = false;
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                result = service.isGoogleGamesConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void signOutGoogleGames(SDKRemoteCallback callback) {
        // Same service-or-fallback pattern as releaseQuickLoginAccount: a RemoteException gives
        // onCallback(false, -1, null), and a missing service gives onResult(false, -1) with an
        // errMsg bundle.
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.signOutGoogleGames(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback(false, -1, null);
                }
            }
        } else {
            if (callback != null) {
                Bundle data = new Bundle();
                data.putString("errMsg", "Service unavailable");
                try {
                    callback.onResult(false, -1, data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
