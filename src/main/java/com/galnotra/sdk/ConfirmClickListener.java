package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.UILessBindActivity;

import java.util.Map;

/**
 * The bind screen's "switch to the account that owns this credential?" accepted: logs in with
 * the credential; the result reaches the screen's BindListener.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final Map<String, String> loginParams;
    private final BaseLoginStrategy strategy;

    public ConfirmClickListener(UILessBindActivity activity, Map<String, String> loginParams,
                                BaseLoginStrategy strategy) {
        this.loginParams = loginParams;
        this.strategy = strategy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginHelper.loginWith(loginParams, strategy);
    }
}
