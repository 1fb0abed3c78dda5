/*
 * Runs one login for a given LoginType without its own layout, reports the outcome as a type 6
 * LOGIN broadcast and finishes. onCreate reads the type and optional string params from the intent
 * and builds a strategy. It then registers a SwitchLoginListener and starts the login. If no
 * strategy is built, failure -1 is reported at once. Results come back through the strategy's
 * onLoginFailed or through static helpers called with this activity, and handleLoginResult picks
 * success or failure from the result.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginResult;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SwitchLoginListener;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>@description 切账号校验登录页面</p>
 */
@NotifyLifeCycle
public class UILessSwitchLoginActivity extends BaseActivity
        implements BaseLoginStrategy.LoginResultListener {
    /**
     * Must match the key LilithUILess uses when it starts this activity with a Serializable
     * LoginType.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    /**
     * Optional Bundle of login parameters; only non-empty keys with String values are copied to
     * the strategy.
     */
    public static final String EXTRA_LOGIN_INFO = "login_info";

    private BaseLoginStrategy strategy;
    private final LoginCallback loginListener = new SwitchLoginListener(this);
    private LoginType loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparent(true);
        super.onCreate(savedInstanceState);
        Bundle loginInfo = null;
        Intent intent = getIntent();
        // Reset so that a missing intent or extra leaves it null; a null type then reaches
        // isSupported and the failure broadcast.
        loginType = null;
        if (intent != null) {
            loginType = (LoginType) intent.getSerializableExtra(EXTRA_LOGIN_TYPE);
            loginInfo = intent.getBundleExtra(EXTRA_LOGIN_INFO);
        }
        // TYPE_AUTO_LOGIN never gets a strategy here, so like an unsupported type it always ends
        // in sendLoginFailure(-1).
        if (loginType == LoginType.TYPE_AUTO_LOGIN) {
            // auto login is not handled here
        } else if (LoginStrategies.isSupported(loginType)) {
            // Get strategy
            strategy = LoginStrategies.createStrategy(this, loginType, this);
        }

        if (strategy == null) {
            sendLoginFailure(-1);
        } else {
            // Registered only when a strategy exists, and before startLogin so the listener is in
            // place when results arrive.
            registerLoginCallback(loginListener, 0);
            if (loginInfo != null) {
                Map<String, String> params = new HashMap<>();
                // Example: a bundle holding token="abc" and count=3 passes only token, because
                // count is not a String.
                for(String key : loginInfo.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        Object value = loginInfo.get(key);
                        if (value instanceof String) {
                            params.put(key, (String) value);
                        }
                    }
                }
                strategy.setLoginInfo(params);
            }
            // Starts the login whether or not any login info was supplied.
            strategy.startLogin();
        }
    }


    /**
     * Empty: success is reported through sendLoginResultFor or notifyLoginStatus rather than here.
     */
    @Override
    public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {
    }

    @Override
    public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
        sendLoginFailure(loginErr);
    }

    public static void sendLoginResultFor(UILessSwitchLoginActivity activity) {
        activity.sendLoginResult();
    }

    /**
     * notifyLoginStatus and notifyLoginError both route to handleLoginResult, so either one sends
     * success or failure depending on the result itself.
     */
    public static void notifyLoginStatus(UILessSwitchLoginActivity activity, LoginResult result) {
        activity.handleLoginResult(result);
    }

    public static LoginCallback getLoginListener(UILessSwitchLoginActivity activity) {
        return activity.loginListener;
    }

    public static void sendLoginFailureFor(UILessSwitchLoginActivity activity, int code) {
        activity.sendLoginFailure(code);
    }

    public static void notifyLoginError(UILessSwitchLoginActivity activity, LoginResult result) {
        activity.handleLoginResult(result);
    }

    private void handleLoginResult(LoginResult result) {
        // result must not be null; a failed result passes its own code on to the failure
        // broadcast.
        if (result.isSuccess()) {
            sendLoginResult();
        } else {
            sendLoginFailure(result.getCode());
        }
    }

    private void sendLoginResult() {
        AccountProvider accountProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
        User user = accountProvider.getCurrentUser();
        if (user != null) {
            // send broadcast
            Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            // A success with no current user is sent as failure -1.
            sendLoginFailure(-1);
        }
    }

    private void sendLoginFailure(int loginErr) {
        // send broadcast
        Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        // login_type here is the requested type read in onCreate, which can be null, not the
        // user's type as in sendLoginResult.
        intent.putExtra("login_type", loginType);
        intent.putExtra("", loginErr);
        sendBroadcast(intent);
        finish();
    }

}
