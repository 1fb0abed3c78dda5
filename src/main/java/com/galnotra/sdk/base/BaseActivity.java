package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.galnotra.sdk.SdkManager;

/**
 * The SDK's screens: they take the game's orientation, may be transparent, and hand their activity
 * results to the SDK's listeners.
 */
public class BaseActivity extends Activity {
    private boolean transparent = false;

    /**
     * Call before super.onCreate.
     */
    protected void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (transparent) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        if (transparent) {
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int orientation = SdkManager.getInstance().getOrientation();
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().dispatchActivityResult(this, requestCode, resultCode, data);
    }
}
