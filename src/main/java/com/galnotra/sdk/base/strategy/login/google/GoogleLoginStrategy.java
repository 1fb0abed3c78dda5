/*
 * Builds a Google sign-in client when the SDK config bundle holds a server client id, then runs
 * login by connecting that client. doLogin merges the caller's entries into the shared extras map,
 * which goes out with every result reported here. Once connected, onConnected revokes access and
 * hands the outcome to a SignOutResultCallback. Connection failures either start Google's
 * resolution flow or become error codes: -22 for Play-services problems, -20 for a cancelled
 * sign-in in handleStatus, and -1 otherwise. On the main thread, notifyResult can post a
 * LoginFailureRunnable for failures before it defers to the base class.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.galnotra.sdk.ActivityListener;
import com.galnotra.sdk.GoogleConnectionListener;
import com.galnotra.sdk.LoginFailureRunnable;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.SignOutResultCallback;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = "GoogleLoginStrategy";

    /**
     * Filled by putAll on each doLogin and never cleared here, so keys from an earlier attempt
     * stay unless overwritten; every notifyResult call in this class passes this same map.
     */
    public final Map<String, String> extras = new HashMap<String, String>();

    /**
     * Activity-result request codes; REQUEST_RESOLVE_ERROR is the one passed to
     * startResolutionForResult when a connection failure has a resolution.
     */
    public static final int REQUEST_SIGN_IN = 20001;
    public static final int REQUEST_RESOLVE_ERROR = 20002;

    /**
     * Stays null when the activity is null or the config lacks the client id key, and doLogin and
     * connectGoogleClient then report failure -1 without touching Google services.
     */
    public GoogleApiClient apiClient = null;

    private ActivityListener activityListener = null;

    /**
     * 构造函数
     * @param activity     调用Strategy时的Activity
     * @param type         登录类型
     * @param callback     登录结果回调接口
     */
    protected GoogleLoginStrategy(Activity activity, LoginType type, LoginListener callback) {
        super(activity, type, callback);
        if(activity != null){
            Bundle bundle = SdkManager.getInstance().getConfigBundle();
            // Both the activity listener and the client are created only under this key, so a
            // missing key leaves activityListener and apiClient null together.
            if(bundle.containsKey("lilith_sdk_google_server_client_id")) {
                activityListener = new GoogleConnectionListener(this, activity.getClass().getName());
                SdkManager.getInstance().registerActivityListener(activityListener, 1);
                // Asks for an ID token issued for the configured server client id, plus the
                // account email and profile.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(bundle.getString("lilith_sdk_google_server_client_id"))             //获得idToken值
                        .requestEmail()
                        .requestProfile()
                        .build();
                apiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        }
    }

    /**
     *创建登录按钮
     * @param requestCode 请求码
     */
    @Override
    protected View createLoginButton(int requestCode) {
        View actionView = null;
        Activity activity = getActivity();
        if(activity == null){
            return actionView;
        }
        else{
            CommonLoginButton loginButton = new CommonLoginButton(activity);
            loginButton.setBackgroundResource(R.drawable.lilith_sdk_abroad_google_logo);
            loginButton.setText(R.string.lilith_sdk_google_login_title);
            loginButton.setTextColor(activity.getResources().getColor(R.color.lilith_sdk_abroad_font_gray));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loginButton.setLayoutParams(params);
            actionView = loginButton;
        }
        return actionView;
    }

    public String getLoginName(){
        Activity activity = getActivity();
        if(activity != null){
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        }
        return super.getLoginName();
    }

    /**
     *开始登录
     * @param initInfo 初始化参数
     */
    @Override
    protected void doLogin(final Map<String, String> initInfo) {
        if(initInfo != null){
            extras.putAll(initInfo);
        }
        // Checked before connecting so a strategy built without an activity or client id fails at
        // once with -1 instead of throwing later.
        if (getActivity() == null || apiClient == null) {   // 若传入的context 或者规定的参数 为空
            notifyResult(false, -1,  extras);
            return;
        }
        connectGoogleClient();
    }

    /**
     *连接Google客户端
     */
    public void connectGoogleClient(){
        if (getActivity() == null || apiClient == null) {   // 若传入的context 或者规定的参数 为空
            notifyResult(false, -1,  extras);
            return;
        }
        // An already connected client goes straight to onConnected, with a null hint that
        // onConnected never reads, so repeated logins still run the revoke step.
        if (apiClient.isConnected()) {
            onConnected(null);      //客户端连接，发送回调
        }else{
            // Skipping connect while a connection is in progress keeps a reconnect from
            // onConnectionSuspended or a second login from starting a duplicate attempt.
            if (!apiClient.isConnecting()) {                // 若尚未连接
                apiClient.connect();                        // 尝试连接 Google 服务
            }
        }
    }

    /**
     *内部处理错误码
     * @param status 状态指示
     */
    public void handleStatus(Status status) {
        if (status == null) {
            notifyResult(false, -1,  extras);
            return;
        }
        // For example, a status with SIGN_IN_CANCELLED reports -20, and any other code, success
        // included, reports failure -1.
        switch (status.getStatusCode()) {
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED: //已取消
                notifyResult(false, -20,  extras);
                break;
            default:
                notifyResult(false, -1,  extras);
                break;
        }
    }

    /**
     *google客户端连接回调
     * @param connectionHint
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        LogUtils.d(TAG, "onConnected");
        //撤销当前的授权，结果在回调中处理
        Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new SignOutResultCallback(this));
    }

    /**
     *google客户端连接断开回调
     * @param cause the reason for the disconnection. Defined by constants CAUSE_*.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.d(TAG, "onConnectionSuspended " + cause);
        // Reconnects through the same path as login, so the null checks and the isConnecting guard
        // apply here too.
        connectGoogleClient();
    }

    /**
     *google客户端连接失败回调
     * @param connResult
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connResult) {
        LogUtils.d(TAG, "onConnectionFailed");
        // Guards against null despite the @NonNull annotation and reports -1.
        if (connResult == null) {
            notifyResult(false, -1,  extras);
            return;
        }
        if (connResult.hasResolution()) {
            try {
                // No result is reported on this path unless sending the intent fails; the outcome
                // returns to the activity under REQUEST_RESOLVE_ERROR.
                connResult.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                LogUtils.w(TAG, "warning:", e);
                notifyResult(false, -1, extras);
            }
        }
        else {
            int errCode = -1;
            // Every listed service state maps to -22; any other error code, such as a network
            // error, keeps -1.
            switch(connResult.getErrorCode()){

                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:       //服务已禁用
                case ConnectionResult.SERVICE_INVALID:    //服务无效
                case ConnectionResult.SERVICE_UPDATING:    //服务正在更新
                case ConnectionResult.SERVICE_MISSING_PERMISSION:    //缺少服务所需权限
                    errCode = -22;
                    break;
                default:
                    break;
            }
            if(type != null){
                LogUtils.re(type.name(), "Login failed, errInfo = " + connResult.toString());
            }
            notifyResult(false, errCode,  extras);
        }
    }

    @Override
    public void notifyResult(boolean success, int errCode, Map<String, String> result) {
        // The failure runnable is posted only when notifyOnFailure is set, and the base
        // notifyResult still runs in every case, on the calling thread.
        if (!success && notifyOnFailure) {
            new Handler(Looper.getMainLooper()).post(new LoginFailureRunnable(this, errCode));
        }
        super.notifyResult(success, errCode, result);
    }
}
