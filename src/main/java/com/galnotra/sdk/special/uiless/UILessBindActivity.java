/*
 * Extends the bind screen so that error 114 with a token found offers a switch to the other
 * account instead of only reporting the error. The latest params from onLoginSuccess or
 * onLoginFailed are kept in loginParams. They are handed, with the base class's currentStrategy,
 * to a confirm dialog. A BindListener holding this activity is registered as a login callback for
 * the activity's lifetime. Static helpers send the bind result or failure broadcast, and both of
 * them finish the screen.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.CancelClickListener;
import com.galnotra.sdk.ConfirmClickListener;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.TwoButtonDialog;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * <p>@description 绑定账号页面</p>
 */
@NotifyLifeCycle
public class UILessBindActivity extends BindActivity {

    private static final String TAG = "UILessBindActivity";

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final LoginCallback bindListener = new BindListener(this);
    /**
     * Stays null until a strategy reports back; while it is null, error 114 falls through to the
     * base handling.
     */
    private Map<String, String> loginParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLoginCallback(bindListener, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginCallback(bindListener);
    }

    @Override
    protected void onBindError(int loginErr, boolean tokenFound) {
        // The switch dialog needs a found token, code 114, saved params and a current strategy;
        // every other combination goes to the base class unchanged.
        if (tokenFound) {
            switch (loginErr) {
                case 114:
                    // The binding progress dialog is closed first so it is not left showing behind
                    // the switch dialog.
                    if (bindingDialog != null && bindingDialog.isShowing()) {
                        bindingDialog.dismiss();
                    }
                    if (loginParams != null && currentStrategy != null) {
                        showSwitchAccountDialog(loginParams, currentStrategy);
                    } else {
                        super.onBindError(loginErr, tokenFound);
                    }
                    break;
                default:
                    super.onBindError(loginErr, tokenFound);
                    break;
            }
        } else {
            super.onBindError(loginErr, tokenFound);
        }
    }

    @Override
    public void onLoginSuccess(int thirdparty, Map<String, String> params, BaseLoginStrategy strategy) {
        super.onLoginSuccess(thirdparty, params, strategy);
        // Kept for a later onBindError; a subsequent success or failure overwrites it.
        loginParams = params;
    }

    @Override
    public void onLoginFailed(int loginErr, Map<String, String> loginParams, BaseLoginStrategy strategy) {
        super.onLoginFailed(loginErr, loginParams, strategy);
        // this. is needed because the parameter shadows the field; failure params replace any
        // earlier success params.
        this.loginParams = loginParams;
    }

    private void showSwitchAccountDialog(final Map<String, String> loginParams, final BaseLoginStrategy strategy) {
        TwoButtonDialog dialog = new TwoButtonDialog(this,
                R.dimen.lilith_sdk_version_check_dialog_width,
                R.dimen.lilith_sdk_version_check_dialog_height);
        // The cancel listener gets only this activity, while the confirm listener also gets the
        // params and strategy it needs to carry out the switch.
        dialog.setTitleVisibility(View.GONE)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel,
                        new CancelClickListener(this))
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm,
                        new ConfirmClickListener(this, loginParams, strategy))
                .setCancelable(false);

        // Together with setCancelable(false), this means the dialog can be left only through its
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Bind result
     */
    public static void sendBindResultFor(UILessBindActivity activity) {
        activity.broadcastBindResult();
    }

    /**
     * Bind failed
     * @param loginType 登录方式
     * @param code 错误代码
     */
    public static void sendBindFailureFor(UILessBindActivity activity, LoginType loginType, int code) {
        activity.broadcastBindFailure(loginType, code);
    }

    /**
     * Get bind type
     */
    public static LoginType getBindType(UILessBindActivity activity) {
        // Exposes the base class's bindType field to code outside this class.
        return activity.bindType;
    }

    /**
     * Bind success
     */
    private void broadcastBindResult() {
        // Module 0 as AccountProvider yields the user that is current once the bind has finished.
        AccountProvider accountProvider = (AccountProvider)
                SdkManager.getInstance().getModule(0);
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
            // No current user turns the result into a failure with TYPE_NONE and -1.
            broadcastBindFailure(LoginType.TYPE_NONE, -1);
        }
    }

    /**
     * Bind failed
     * @param bindType 绑定方式
     * @param code 错误代码
     */
    private void broadcastBindFailure(LoginType bindType, int code) {
        // send broadcast
        Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
        // Bind outcomes use the same type 6 as the switch-login broadcasts, so receivers cannot
        // tell them apart by type.
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", bindType);
        intent.putExtra("", code);
        sendBroadcast(intent);
        finish();
    }
}
