package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.special.uiless.UILessBindActivity;

/**
 * The bind screen's "switch to the account that owns this credential?" refused: the bind ends
 * with its error 114.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final UILessBindActivity activity;

    public CancelClickListener(UILessBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UILessBindActivity.sendBindFailureFor(activity, UILessBindActivity.getBindType(activity), 114);
    }
}
