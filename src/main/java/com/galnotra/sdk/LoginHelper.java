package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages the login screens show.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /**
     * Returns checked; when the terms are not accepted the user is told to accept them first.
     */
    public static boolean isProtocolAccepted(Context context, boolean checked) {
        if (!checked) {
            Toast.makeText(context, R.string.lilith_sdk_protocol_not_accepted, Toast.LENGTH_SHORT).show();
        }
        return checked;
    }

    /**
     * Shows the message for an SDK error code: -20 cancelled, -22 Play services missing, any other
     * code as a failure with its number.
     */
    public static void showLoginError(Context context, int code) {
        String msg;
        switch (code) {
            case -20:
                msg = context.getString(R.string.lilith_sdk_login_error_cancel);
                break;
            case -22:
                msg = context.getString(R.string.lilith_sdk_login_error_play_services);
                break;
            default:
                msg = context.getString(R.string.lilith_sdk_login_error, code);
                break;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
