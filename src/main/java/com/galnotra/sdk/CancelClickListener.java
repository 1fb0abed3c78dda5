package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

/**
 * The not-safe prompt was dismissed with back or outside: the payment ends unpaid, as with Confirm.
 */
public class CancelClickListener implements DialogInterface.OnCancelListener {
    private final GooglePayStrategy owner;

    public CancelClickListener(GooglePayStrategy owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.notifyResult(false, ConfirmClickListener.CODE_NOT_SAFE, owner.getPayInfo());
    }
}
