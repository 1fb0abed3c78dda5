/*
 * A login strategy that signs in through the Facebook LoginManager and also runs Facebook social
 * actions: like, photo and link sharing, app invites and game requests. The constructor
 * initializes the Facebook SDK if needed and creates the one CallbackManager that login and every
 * dialog register with. It also registers an activity listener under id 1. Login outcomes arrive
 * through the FacebookCallback methods, which copy the token into extras and loginInfo and report
 * through notifyResult. doAction stores the caller's callback in a shared field, and each action
 * path reports its outcome to that field.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.ActivityListener;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.LoginActivityListener;
import com.galnotra.sdk.LoginFailureRunnable;
import com.galnotra.sdk.StartLoginTask;
import com.galnotra.sdk.RegisterCallbackTask;
import com.galnotra.sdk.LikeCallback;
import com.galnotra.sdk.ShareCallback;
import com.galnotra.sdk.SharePhotoTask;
import com.galnotra.sdk.ShareFileTask;
import com.galnotra.sdk.AppInviteCallback;
import com.galnotra.sdk.GameRequestCallback;
import com.galnotra.sdk.ImagePicker;
import com.galnotra.sdk.Toaster;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginStrategy extends BaseLoginStrategy implements FacebookCallback<LoginResult> {

    private static final String TAG = "FacebookLoginStrategy";
    /**
     * Request code passed to the image picker when a photo share has no file path.
     */
    public static final int REQUEST_CODE = 1001;
    public static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends");

    private ActivityListener receiver;
    /**
     * Shared by the login callback and the like, share, invite and game-request dialogs. It stays
     * null when the strategy was built without an activity.
     */
    public CallbackManager callbackManager;

    /**
     * Accumulates across calls. doLogin merges caller extras into it, saveToken adds player_id and
     * pass, and it is passed on with every login result.
     */
    public final Map<String, String> extras = new HashMap<>();
    /**
     * Each doAction call overwrites this. A new action started before an earlier one finishes
     * therefore redirects the earlier dialog's result to the new callback.
     */
    public BaseLoginStrategy.ActionCallback callback;

    protected FacebookLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginListener listener) {
        super(activity, type, listener);
        // With a null activity the SDK is not initialized, callbackManager stays null and no
        // activity listener is registered.
        if (null != activity) {
            if (!FacebookSdk.isInitialized())
                FacebookSdk.sdkInitialize(SdkManager.getInstance().getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            receiver = new LoginActivityListener(this, activity.getClass().getName());
            SdkManager.getInstance().registerActivityListener(receiver, 1);
        }
    }

    @Override
    protected View createLoginButton(int mode) {
        Activity activity = getActivity();
        if (null == activity) return null;
        CommonLoginButton button = new CommonLoginButton(activity);
        button.setBackgroundResource(R.drawable.lilith_sdk_abroad_facebook_logo);
        button.setText(R.string.lilith_sdk_facebook_login_title);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(lp);
        return button;
    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        return null != activity ? activity.getString(R.string.lilith_sdk_facebook_login_name)
                : null;
    }

    @Override
    protected void doLogin(Map<String, String> extras) {
        if (null != extras) {
            this.extras.putAll(extras);
        }

        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean notifyLogin = false;
        if (token != null) {
            LoginManager.getInstance().logOut();
        } else {
            notifyLogin = true;
        }

        if (notifyLogin) {
            new Handler(Looper.getMainLooper()).post(new StartLoginTask(this));
        } else {
            registerLoginCallback();
        }
    }

    /**
     * Registers this strategy as the LoginManager callback through the shared callbackManager,
     * then posts RegisterCallbackTask to the main looper.
     */
    public void registerLoginCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, this);
        new Handler(Looper.getMainLooper()).post(new RegisterCallbackTask(this));
    }

    @Override
    public void doAction(int actionType, Bundle extras, BaseLoginStrategy.ActionCallback callback) {
        this.callback = callback;
        switch (actionType) {
            case 1:
                showLike(extras);
                break;
            case 10:
                sharePhoto(extras);
                break;
            case 11:
                shareLink(extras);
                break;
            case 2:
                showAppInvite(extras);
                break;
            case 3:
                showGameRequest(extras);
                break;
            default:
                if (this.callback != null) {
                    this.callback.onResult(false, -1, null);
                }
                break;
        }

    }

    @Override
    protected void onActionResult(boolean done, int code, int action, Bundle extras) {
        super.onActionResult(done, code, action, extras);
        String cbKey = null;
        if (null != extras) {
            cbKey = extras.getString("action_callback_key");
        }
        switch (action) {
            case 1:
                if (done) {
                    FacebookLoginManager manager = (FacebookLoginManager) SdkManager.getInstance().getModule(4);
                    manager.queryFriends(SdkManager.getInstance().getCallback(cbKey));
                } else {
                    SdkManager.getInstance().invokeCallback(cbKey, false, code, new Bundle());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-empty like_url. With with_browser set, the URL opens in SDKBrowserActivity in
     * portrait and success is reported at once, without waiting for the user. Otherwise a native
     * or web-fallback LikeDialog must be available. If neither is, a toast is shown and the result
     * is -1. A missing or empty URL also gives -1.
     */
    private void showLike(Bundle extras) {
        Activity activity = getActivity();
        if (null == activity) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }

        if (extras != null && extras.containsKey("like_url")) {
            String likeUrl = extras.getString("like_url");
            if (!TextUtils.isEmpty(likeUrl)) {
                if (extras.getBoolean("with_browser", false)) {
                    Intent it = new Intent(activity, SDKBrowserActivity.class);
                    it.putExtra("extra_url", likeUrl);
                    it.putExtra("extra_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    activity.startActivity(it);
                    if (callback != null) {
                        callback.onResult(true, 0, null);
                    }
                    return;
                } else if (!LikeDialog.canShowNativeDialog() && !LikeDialog.canShowWebFallback()) {
                    Toaster.makeText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onResult(false, -1, null);
                    }
                    return;
                }

                LikeDialog ld = new LikeDialog(activity);
                LikeContent lc = new LikeContent.Builder()
                        .setObjectId(Utility.coerceValueIfNullOrEmpty(likeUrl, ""))
                        .setObjectType(LikeView.ObjectType.PAGE.toString())
                        .build();
                // The dialog's result goes to LikeCallback through the shared callbackManager, not
                // directly to callback.
                ld.registerCallback(callbackManager, new LikeCallback(this));
                ld.show(lc);
                return;
            }
        }
        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }

    /**
     * Every share dialog from this method reports through ShareCallback on the shared
     * callbackManager.
     */
    public ShareDialog createShareDialog() {
        ShareDialog dialog = new ShareDialog(getActivity());
        dialog.registerCallback(callbackManager, new ShareCallback(this));
        return dialog;
    }

    /**
     * A null bitmap fails with -20. A valid one is shared by SharePhotoTask, posted to the main
     * thread because it shows a dialog.
     */
    public void handleBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            if (callback != null) {
                callback.onResult(false, -20, null);
            }
            return;
        }
        new Handler(Looper.getMainLooper()).post(new SharePhotoTask(this, bitmap));
    }

    /**
     * Requires an activity, extras, and a ShareDialog that can show photo content. A
     * share_file_path must name an existing regular file; a missing file or a directory fails with
     * -1. The file is handled by ShareFileTask on the thread-pool executor, off the main thread.
     */
    private void sharePhoto(Bundle extras) {
        Activity activity = getActivity();
        if (null == activity || null == extras) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }

        if (!ShareDialog.canShow(SharePhotoContent.class)) {
            Toaster.makeText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }
        String path = extras.getString("share_file_path");
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file == null || !file.exists() || file.isDirectory()) {
                if (callback != null) {
                    callback.onResult(false, -1, null);
                }
                return;
            }

            SdkManager.getInstance().getThreadManager().getExecutor().execute(new ShareFileTask(this, path));
            return;
        }

        // no file given: let the user pick an image
        ImagePicker.pickImage(activity, REQUEST_CODE);
    }

    /**
     * Only share_url is required. The preview image, title and description are optional, and empty
     * title or description strings are skipped. A share_url that fails to parse is logged and left
     * null, which then fails with -1 below.
     */
    private void shareLink(Bundle extras) {
        Activity activity = getActivity();
        if (null == activity || null == extras) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }

        Uri shareUrl = null;
        Uri previewUrl = null;
        String title = null;
        String desc = null;
        if (extras.containsKey("share_url")) {
            try {
                shareUrl = Uri.parse(extras.getString("share_url"));
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }

        if (extras.containsKey("preview_url")) {
            try {
                previewUrl = Uri.parse(extras.getString("preview_url"));
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }

        if (extras.containsKey("share_title")) {
            title = extras.getString("share_title");
        }

        if (extras.containsKey("share_desc")) {
            desc = extras.getString("share_desc");
        }

        if (null == shareUrl) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }

        // Checked after the URL so that a missing URL fails without showing the update toast.
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            Toaster.makeText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentUrl(shareUrl);
        if (previewUrl != null) {
            builder.setImageUrl(previewUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            builder.setContentDescription(desc);
        }
        ShareDialog dialog = createShareDialog();
        dialog.show(builder.build());
    }

    /**
     * Needs preview_url in extras, a usable AppInviteDialog, and a non-empty app-invite URL in the
     * config bundle. When the dialog is unavailable, the toast is shown and the -1 failure below
     * is still reported.
     */
    private void showAppInvite(Bundle extras) {
        Activity activity = getActivity();
        if (null == activity) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }
        String previewImageUrl = null;
        String appLinkUrl = null;
        if (null != extras && extras.containsKey("preview_url")) {
            if (!AppInviteDialog.canShow()) {
                Toaster.makeText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).show();
            } else {
                appLinkUrl = SdkManager.getInstance().getConfigBundle().getString("lilith_sdk_facebook_app_invite_url");
                previewImageUrl = extras.getString("preview_url");
                if (!TextUtils.isEmpty(appLinkUrl) && !TextUtils.isEmpty(previewImageUrl)) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog dialog = new AppInviteDialog(getActivity());
                    dialog.registerCallback(callbackManager, new AppInviteCallback(this));
                    dialog.show(content);
                    return;
                }
            }
        }

        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }

    /**
     * Needs extras containing request_type_id and a usable GameRequestDialog. The request data is
     * JSON holding req_id, an optional ext and the SDK common params. A JSONException is only
     * printed, and whatever was added to data before it is still sent.
     */
    private void showGameRequest(Bundle extras) {
        Activity activity = getActivity();
        if (null == activity) {
            if (callback != null) {
                callback.onResult(false, -1, null);
            }
            return;
        }
        if (null != extras) {
            if (!GameRequestDialog.canShow()) {
                Toaster.makeText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).show();
            } else if (extras.containsKey("request_type_id")) {
                JSONObject data = new JSONObject();
                try {
                    data.put("req_id", extras.getString("request_type_id"));
                    if (extras.containsKey("request_ext")) {
                        data.put("ext", extras.getString("request_ext"));
                    }
                    SdkManager.getInstance().putCommonParams(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GameRequestContent.Builder builder = new GameRequestContent.Builder()
                        .setData(data.toString());

                // bit 0: app users, bit 1: non-app users
                int targetFlag = 0;
                if (extras.containsKey("request_target_flag")) {
                    targetFlag = extras.getInt("request_target_flag");
                }
                // Worked values: 3 sets both bits, so there is no filter and all friends are
                // eligible. 1 or 5 give APP_USERS, 2 gives APP_NON_USERS, and 0 or a missing key
                // clear the builder, so the call fails with -1.
                if ((targetFlag & 0x1) == 1 && (targetFlag & 0x2) == 0x2) {
                    builder.setFilters(null);
                } else if ((targetFlag & 0x1) == 1) {
                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                } else if ((targetFlag & 0x2) == 0x2) {
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                } else {
                    builder = null;
                }

                if (builder != null && extras.containsKey("share_title")) {
                    builder.setTitle(extras.getString("share_title"));
                }
                if (builder != null && extras.containsKey("share_desc")) {
                    builder.setMessage(extras.getString("share_desc"));
                }

                if (builder != null) {
                    GameRequestDialog dialog = new GameRequestDialog(activity);
                    dialog.registerCallback(callbackManager, new GameRequestCallback(this));
                    dialog.show(builder.build());
                    return;
                }
            }
        }

        if (callback != null) {
            callback.onResult(false, -1, null);
        }
    }

    /**
     * The Facebook user id becomes player_id and the token becomes pass in extras. The same values
     * are saved in loginInfo under the third-party keys, then success with code 0 is reported. A
     * null token reports nothing.
     */
    private void saveToken(AccessToken accessToken) {
        if (accessToken != null) {
            String openId = accessToken.getUserId();
            String token = accessToken.getToken();

            extras.put("player_id", openId);
            extras.put("pass", token);

            loginInfo.putString("third_party_open_id", openId);
            loginInfo.putString("third_party_access_token", token);

            notifyResult(true, 0, extras);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult != null) {
            AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                saveToken(accessToken);
                return;
            }
        }
        notifyResult(false, -1, extras);
    }

    @Override
    public void onCancel() {
        notifyResult(false, -20, extras);
    }

    @Override
    public void onError(FacebookException ex) {
        if (null != type) {
            LogUtils.re(type.name(), "Login failed...", ex);
        }
        notifyResult(false, -1, extras);
    }

    @Override
    public void notifyResult(boolean success, int code, Map<String, String> extras) {
        if (!success && notifyOnFailure) {
            new Handler(Looper.getMainLooper()).post(new LoginFailureRunnable(this, code));
        }
        super.notifyResult(success, code, extras);
    }

}
