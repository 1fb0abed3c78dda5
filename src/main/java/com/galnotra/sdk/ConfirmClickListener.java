package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy;

/**
 * The user read that an account that is not safe cannot pay: the payment ends unpaid.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    /** The pay result code when the account is not safe. */
    public static final int CODE_NOT_SAFE = -2;

    private final GooglePayStrategy owner;

    public ConfirmClickListener(GooglePayStrategy owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.notifyResult(false, CODE_NOT_SAFE, owner.getPayInfo());
    }
}
