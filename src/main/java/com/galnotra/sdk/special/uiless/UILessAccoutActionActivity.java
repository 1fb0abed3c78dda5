/*
 * Presents a dialog with a link button and a switch button. Both open UILessSwitchOrLinkActivity
 * and differ only in the action extra: ACTION_LINK for binding, ACTION_SWITCH for switching. The
 * buttons use an ActivityClickListener built around this activity, and onClick tells the two
 * buttons apart by reference.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.ActivityClickListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;

/**
 * <p>@description 切换或绑定账户入口页面</p>
 */
@NotifyLifeCycle
public class UILessAccoutActionActivity extends BaseDialogActivity
        implements View.OnClickListener {

    /**
     * Built at field initialization, before onCreate runs, and shared by both buttons.
     */
    private final ActivityClickListener clickListener = new ActivityClickListener(this);
    private Button linkButton;
    private Button switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_account_action);
        setDialogTitle(R.string.lilith_sdk_sp_uiless_acount_action_title);
        linkButton = findViewById(R.id.btn_link);
        switchButton = findViewById(R.id.btn_switch);

        linkButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so these must be the same objects the listener was set
        // on in onCreate; this screen is not finished after launching the next one.
        if (v == linkButton) {
            //绑定账户
            Intent intent = new Intent(UILessAccoutActionActivity.this, UILessSwitchOrLinkActivity.class);
            intent.putExtra(UILessSwitchOrLinkActivity.PARAM_ACTION_TYPE, UILessSwitchOrLinkActivity.ACTION_LINK);
            startActivity(intent);
        } else if (v == switchButton) {
            //切换账户
            Intent intent = new Intent(UILessAccoutActionActivity.this, UILessSwitchOrLinkActivity.class);
            intent.putExtra(UILessSwitchOrLinkActivity.PARAM_ACTION_TYPE, UILessSwitchOrLinkActivity.ACTION_SWITCH);
            startActivity(intent);
        }
    }
}
