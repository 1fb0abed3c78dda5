/*
 * Serves Facebook requests that arrive by action name: syncing the token after login, fetching the
 * user's profile, checking a granted permission, and paging through the friend list. Token sync
 * and profile fetch look up the stored Facebook credential for the current user through module 0
 * and store 0, then post a task to the SDK work handler. The profile fetch prefers the Facebook
 * SDK's current AccessToken and uses the stored credential only as a fallback. Friend queries
 * build a Graph "my friends" request and pass each page to FriendsRequestCallback together with
 * its page index. The lifecycle hooks do nothing.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.LoginAccountStore;
import com.galnotra.sdk.CallbackListener;
import com.galnotra.sdk.BaseModule;
import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.LoginCredential;
import com.galnotra.sdk.BundleCallback;
import com.galnotra.sdk.ResponseHandler;
import com.galnotra.sdk.TokenPostTask;
import com.galnotra.sdk.UserInfoTask;
import com.galnotra.sdk.FriendsRequestCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FacebookLoginManager extends BaseModule {

    private static final String TAG = "FacebookLoginManager";

    private LoginState state;

    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {}

    @Override
    public Object handleAction(String actionName, Object... args) {
        Object result = null;
        // Each action reads its one argument from args[0]. Only the permission check produces a
        // value. The other actions report through their callbacks and return null, and so does an
        // unknown action name.
        if ("doAfterLogin".equals(actionName)) {
            syncToken();
        } else if ("acquireThirdPartyInfo".equals(actionName)) {
            fetchUserInfo((CallbackListener) args[0]);
        } else if ("isFacebookContainsPermission".equals(actionName)) {
            result = hasPermission((String) args[0]);
        } else if ("queryFriends".equals(actionName)) {
            queryFriends((BundleCallback) args[0]);
        }
        return result;
    }

    /**
     * Returns without posting anything when the current user has no Facebook credential or its
     * token is empty. Otherwise TokenPostTask runs on the work handler with the token as its only
     * parameter, and its response goes to a ResponseHandler bound to this module.
     */
    private void syncToken() {
        AccountProvider accProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
        LoginAccountStore store = (LoginAccountStore) SdkManager.getInstance()
                .getStore(0);
        LoginCredential credential = store.getCredential(accProvider.getCurrentUserId(),
                LoginType.TYPE_FACEBOOK_LOGIN);
        if (credential == null || TextUtils.isEmpty(credential.getToken())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", credential.getToken());
        ResponseHandler handler = new ResponseHandler(this);
        SdkManager.getInstance().getThreadManager()
                .getWorkHandler()
                .post(new TokenPostTask(this, params, handler));
    }

    /**
     * The profile request needs both an open id and a token. It takes them first from the live
     * AccessToken, then from the stored credential, and fails with code 40 if either is still
     * empty. The Graph call runs as a UserInfoTask on the work handler and fills a
     * ThirdPartyUserInfo that already holds the id and token.
     */
    private void fetchUserInfo(CallbackListener callback) {
        String openId = null;
        String token = null;

        AccessToken accessToken = null;
        try {
            accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                openId = accessToken.getUserId();
                token = accessToken.getToken();
            }
        } catch (Exception e) {}

        // The fallback also runs when only one of the two values is missing. A found credential
        // then replaces both, so the id and token always come from the same source.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            AccountProvider accProvider = (AccountProvider) SdkManager.getInstance().getModule(0);
            LoginAccountStore store = (LoginAccountStore) SdkManager.getInstance()
                    .getStore(0);
            LoginCredential credential = store.getCredential(accProvider.getCurrentUserId(),
                    LoginType.TYPE_FACEBOOK_LOGIN);
            if (credential != null) {
                openId = credential.getOpenId();
                token = credential.getToken();
            }
        }

        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onCallback(false, 40,
                        null);
            }
            return;
        }

        ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
        thirdPartyUserInfo.setOpenId(openId);
        thirdPartyUserInfo.setAccessToken(token);

        Map<String, String> params = new HashMap<>();
        params.put("fields", "name,picture,email,gender");
        params.put("access_token", token);
        UserInfoTask task = new UserInfoTask(this, params, thirdPartyUserInfo, callback);
        SdkManager.getInstance().getThreadManager().getWorkHandler().post(task);
    }

    /**
     * Returns false when the name is null, when no current token exists, or when the token has no
     * permission set. Otherwise it checks whether the token's granted permissions contain the
     * exact name.
     */
    private boolean hasPermission(String permissionName) {
        AccessToken token = null;
        Set<String> grantedPermissions = null;
        boolean hasPermission = false;
        if (permissionName != null) {
            token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                grantedPermissions = token.getPermissions();
                if (grantedPermissions != null) {
                    hasPermission = grantedPermissions.contains(permissionName);
                }
            }
        }
        return hasPermission;
    }

    /**
     * Always starts at page 0 with the current AccessToken, which may be null.
     */
    void queryFriends(final BundleCallback callback) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                null);
        fetchFriendsPage(request, 0, callback);
    }

    /**
     * A null request means there are no more pages. The callback then gets a success result with
     * hasNext false and the given pageIndex. Otherwise the request asks for 25 friends with id,
     * name, email and gender, and runs asynchronously. Its callback receives the request itself
     * and the page index.
     */
    public void fetchFriendsPage(GraphRequest request, int pageIndex,
            final BundleCallback callback) {
        if (request == null) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putInt("pageIndex", pageIndex);
                result.putBoolean("hasNext", false);
                try {
                    // onResult can throw RemoteException; it is only printed, so the caller gets
                    // no other signal.
                    callback.onResult(true, 0, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        Bundle params = new Bundle();
        params.putString("fields", "id,name,email,gender");
        params.putInt("limit", 25);
        request.setParameters(params);
        request.setCallback(new FriendsRequestCallback(this, callback, pageIndex, request));
        request.executeAsync();
    }

    /**
     * A pair of a ready flag and a result code, defaulting to false and -1. Both set and copy are
     * synchronized, so a copy never mixes the flag from one update with the code from another.
     */
    public static final class LoginState {
        private boolean ready = false;
        private int code = -1;

        private LoginState() {}

        private synchronized void set(boolean ready, int code) {
            this.ready = ready;
            this.code = code;
        }

        private synchronized LoginState copy() {
            LoginState state = new LoginState();
            state.code = this.code;
            state.ready = this.ready;
            return state;
        }
    }

}
