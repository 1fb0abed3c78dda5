/*
 * Shows a login screen with one button for each supported third-party strategy, checked in the
 * order Facebook then Google. The outcome is reported as a LOGIN broadcast or shown as an error.
 * The base class adds the buttons through addLoginButton and calls back into onLoginButtonClick,
 * onLoginComplete and onLoginError. This class decides whether a click proceeds and turns the
 * result into a broadcast. The protocol widget is hidden in onCreate, so the protocol check on
 * click runs only if something makes the widget visible again.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.LoginHelper;
import com.galnotra.sdk.LoginStrategies;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.abroad.activity.BaseLoginActivity;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>@description 切换登录页</p>
 */
@NotifyLifeCycle
public class SwitchLoginActivity extends BaseLoginActivity {

    private static final String TAG = "SwitchLoginActivity";

    private ViewGroup loginBtnGroup;
    private ProtocolWidget protocolWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_abroad_activity_login);

        loginBtnGroup = findViewById(R.id.login_btn_group);
        protocolWidget = findViewById(R.id.widget_protocol);

        // Hidden at startup, so the protocol check in onLoginButtonClick is skipped unless the
        // widget is made visible later.
        protocolWidget.setVisibility(View.GONE);

        //若要添加自定义登录按钮，请参照以下方式
        BaseLoginStrategy loginStrategy;

        // 添加Facebook登录
        if (LoginStrategies.isSupported(LoginType.TYPE_FACEBOOK_LOGIN)) {
            // Each strategy gets this activity as its result listener; unsupported types add no
            // button at all.
            loginStrategy = LoginStrategies.createStrategy(this, LoginType.TYPE_FACEBOOK_LOGIN, this);
            addLoginButton(loginStrategy, loginBtnGroup, null);
        }

        // 添加Google登录
        if (LoginStrategies.isSupported(LoginType.TYPE_GOOGLE_LOGIN)) {
            loginStrategy = LoginStrategies.createStrategy(this, LoginType.TYPE_GOOGLE_LOGIN, this);
            addLoginButton(loginStrategy, loginBtnGroup, null);
        }
    }

    @Override
    protected boolean onLoginButtonClick(View v, BaseLoginStrategy loginStrategy) {
        // By the branch below, returning true means the click is consumed and no login starts,
        // while false lets the base class go on with the strategy.
        if (protocolWidget != null && protocolWidget.getVisibility() == View.VISIBLE) {
            if (!LoginHelper.isProtocolAccepted(this, protocolWidget.getChecked())) {
                // 未选中协议，不响应登录
                return true;
            }
        }
        if (loginStrategy == null) {
            // A null strategy is handed to the base class to deal with.
            return super.onLoginButtonClick(v, loginStrategy);
        }
        return false;
    }

    @Override
    protected void onLoginComplete(int code, Map<String, String> loginParams, JSONObject result) {
        LogUtils.d(TAG, "Login success...");
        // The loading dialog is a base-class field and may be null or already hidden, hence both
        // checks.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Module 0 is cast to AccountProvider, and the current user is read after the login, so
        // the broadcast carries that user's uid, token and login type.
        AccountProvider accountProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
        User user = accountProvider.getCurrentUser();
        if (user != null) {
            // send broadcast
            Intent intent = new Intent(BroadcastActions.LOGIN.getAction(this));
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            // A completed login with no current user is turned into error -1, and the screen stays
            // open.
            onLoginError(-1, loginParams, result);
        }
    }

    @Override
    protected void onLoginError(int code, Map<String, String> loginParams, JSONObject result) {
        LogUtils.d(TAG, "Login failed, errCode = " + code);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Only dismisses the dialog and shows the message; the activity is not finished, so the
        // user can pick another button.
        LoginHelper.showLoginError(this, code);
    }
}
