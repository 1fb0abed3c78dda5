/*
 * Drives login without user interaction: the base class reports auto-login results to
 * onAutoLoginSuccess and onAutoLoginFailed. Auto-login failures fall back to quick login. Before a
 * first registration, a protocol screen is shown. Outcomes go out as LOGIN broadcasts with a type
 * extra of 3, 4 or 6. The activity observes SdkManager for its lifetime and shrinks its own window
 * to a zero-height strip at the top. Static sendAuth helpers let outside code holding this
 * activity trigger its broadcasts. Most broadcast paths also finish the activity.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.AutoLoginCallback;
import com.galnotra.sdk.AutoLoginListener;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.QuickLoginListener;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * <p>@description 自动整合登录，包含快速登录和自动登录</p>
 */
@NotifyLifeCycle
public class UILessAutoLoginActivity extends CommonAutoLoginActivity
        implements BaseLoginStrategy.LoginResultListener {

    private static final String TAG = "UILessAutoLoginActivity";
    private static final int REQUEST_PROTOCOL_CONFIRMED = 1001;

    /**
     * One final instance, because the same object must be passed to addObserver in onCreate and to
     * removeObserver in onDestroy.
     */
    private final AutoLoginCallback loginListener = new AutoLoginListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.getInstance().addObserver(loginListener, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().removeObserver(loginListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // zero-height window at the top that lets touches pass through
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it,
            // and FLAG_NOT_FOCUSABLE keeps key focus with them as well.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onAutoLoginSuccess(Map<String, String> loginParams) {
        super.onAutoLoginSuccess(loginParams);
        if (loginParams != null) {
            // Both start at -1 and keep it when a key is absent; if type fails to parse, the catch
            // also skips the auth_type parse, so authType stays -1 even when present.
            int type = -1;
            int authType = -1;
            try {
                if (loginParams.containsKey("type")) {
                    type = Integer.parseInt(loginParams.get("type"));
                }
                if (loginParams.containsKey("auth_type")) {
                    authType = Integer.parseInt(loginParams.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            final LoginType loginType = LoginType.parseValue(type, authType);
            // Only auto and quick login end the flow here, and Google login is reported as a
            // simple type 6 login; any other type does nothing and the screen stays up.
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                case TYPE_QUICK_LOGIN:
                    // finishAutoLogin sends the type 3 result, or its failure when no user is
                    // current, and then finishes.
                    finishAutoLogin();
                    break;
                case TYPE_GOOGLE_LOGIN:
                    // broadcast changes
                    broadcastLoginResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onAutoLoginFailed(int loginErr, Map<String, String> loginParams) {
        // Parses type and auth_type the same way as onAutoLoginSuccess, then chooses between a
        // retry and a broadcast.
        super.onAutoLoginFailed(loginErr, loginParams);
        if (loginParams != null) {
            int type = -1;
            int authType = -1;
            try {
                if (loginParams.containsKey("type")) {
                    type = Integer.parseInt(loginParams.get("type"));
                }
                if (loginParams.containsKey("auth_type")) {
                    authType = Integer.parseInt(loginParams.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            final LoginType loginType = LoginType.parseValue(type, authType);
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                    // fallback to quick login when auto login failed
                    startQuickLogin();
                    break;
                case TYPE_QUICK_LOGIN:
                    // oddsdevice
                    if (loginErr == 161) {
                        DeviceUtils.setStatusToOddDevice(this);
                        startQuickLogin();
                    } else {
                        broadcastAutoLoginFailure(loginType, loginErr);
                    }
                    break;
                case TYPE_GOOGLE_LOGIN:
                    // Google failures are sent with type 6, matching the Google success path in
                    // onAutoLoginSuccess.
                    broadcastLoginFailure(loginType, loginErr);
                    break;
                default:
                    break;
            }
        } else {
            // fallback to quick login
            startQuickLogin();
        }
    }

    @Override
    protected boolean canStartRegister() {
        // show protocol dialog before register
        boolean result = true;
        // Only a first login can be held back; every later login returns true at once.
        if (SdkManager.getInstance().isFirstLogin()) {
            // The last argument is the default, so the protocol screen is shown unless the app
            // config turns this flag off.
            boolean checkProtocol = AppUtils.getConfigValue(this,
                    "lilith_sdk_abroad_show_protocol_before_register",
                    Boolean.class, true);
            if (checkProtocol) {
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra(ProtocolActivity.EXTRA_PROTOCOL_STYLE, ProtocolActivity.STYLE_ACCEPT);
                startActivityForResult(intent, REQUEST_PROTOCOL_CONFIRMED);
                // Returning false stops the base class from registering now; the flow continues in
                // onActivityResult once the protocol screen returns.
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PROTOCOL_CONFIRMED:
                // Only RESULT_OK continues to quick login; any other result starts nothing and
                // ends this screen.
                if (resultCode == Activity.RESULT_OK) {
                    startQuickLogin();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseLoginStrategy.LoginResultListener getStrategyListener() {
        // The base class gets this activity as the listener for its strategies, so strategy
        // failures arrive in onLoginFailed below.
        return this;
    }

    /**
     * advanced auth success
     */
    public static void sendAuthSuccessFor(UILessAutoLoginActivity activity) {
        // Ends the activity in either case, because broadcastAuthSuccess falls back to
        // broadcastAuthFailure when no user is current.
        activity.broadcastAuthSuccess();
    }

    /**
     * advanced auth failed
     * @param loginType 登录方式
     * @param code 错误代码
     */
    public static void sendAuthFailureFor(UILessAutoLoginActivity activity, LoginType loginType, int code) {
        // Reported through the auto-login failure broadcast, type 3 with login type and code,
        // whereas auth success and cancel use type 4.
        activity.broadcastAutoLoginFailure(loginType, code);
    }

    /**
     * advanced auth cancel
     */
    public static void sendAuthCancelFor(UILessAutoLoginActivity activity) {
        // The cancel broadcast is a type 4 failure that carries no login type or code.
        activity.broadcastAuthFailure();
    }

    /**
     * simple login success
     */
    private void broadcastLoginResult() {
        // The user is read from module 0 at broadcast time, so the uid and token are the ones set
        // by the login just finished.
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
            // With no current user the success turns into a type 6 failure with TYPE_NONE and -1.
            broadcastLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * simple login failed
     * @param loginType 登录方式
     * @param code 错误代码
     */
    private void broadcastLoginFailure(LoginType loginType, int code) {
        // send broadcast
        Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", code);
        sendBroadcast(intent);
        finish();
    }

    /**
     * auto login success
     */
    private void broadcastAutoLoginResult() {
        // Unlike the other broadcasters this one does not finish on success; finishAutoLogin calls
        // finish after it returns.
        AccountProvider accountProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
        User user = accountProvider.getCurrentUser();
        if (user != null) {
            // send broadcast
            Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            broadcastAutoLoginFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * auto login failed
     * @param loginType 登录方式
     * @param code 错误代码
     */
    private void broadcastAutoLoginFailure(LoginType loginType, int code) {
        // send broadcast
        Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", code);
        sendBroadcast(intent);
        finish();
    }

    /**
     * advanced auth success
     */
    private void broadcastAuthSuccess() {
        AccountProvider accountProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
        User user = accountProvider.getCurrentUser();
        if (user != null) {
            // send broadcast
            Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
            // Type 4 success carries an explicit success flag of true, which the type 3 and type 6
            // success broadcasts do not include.
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            broadcastAuthFailure();
        }
    }

    /**
     * advanced auth failed
     */
    private void broadcastAuthFailure() {
        // send broadcast
        Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        sendBroadcast(intent);
        finish();
    }

    /**
     * try quick login again
     */
    private void startQuickLogin() {
        BaseLoginStrategy strategy;
        // A new QuickLoginListener is made for each attempt, and the base-class loginCallback is
        // registered before startLogin so it is in place when results come back.
        QuickLoginListener listener = new QuickLoginListener(this);
        strategy = LoginStrategies.createStrategy(this, LoginType.TYPE_QUICK_LOGIN, listener);
        if (strategy == null) {
            // No strategy for quick login is reported as a type 3 failure with -1, which also ends
            // the screen.
            broadcastAutoLoginFailure(LoginType.TYPE_QUICK_LOGIN, -1);
        } else {
            registerLoginCallback(loginCallback, 0);
            strategy.startLogin();
        }
    }

    /**
     * 自动登录流程完成
     */
    private void finishAutoLogin() {
        broadcastAutoLoginResult();
        finish();
    }

    /**
     * Does nothing; successes reach this activity through onAutoLoginSuccess and the static
     * helpers instead.
     */
    @Override
    public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {

    }

    @Override
    public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
        // progressDialog is a base-class field; with a null strategy the dialog is dismissed but
        // no broadcast is sent and the screen stays open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (strategy != null) {
            // broadcast
            broadcastAutoLoginFailure(strategy.getType(), loginErr);
        }
    }

}
