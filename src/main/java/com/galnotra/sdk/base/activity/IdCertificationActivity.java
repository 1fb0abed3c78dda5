/*
 * Collects a name and an ID number in the dialog frame. They are posted with the current user's
 * uid and token to "cert/identify" on the SDK's network thread, and the answer is handled back on
 * the main thread. A code of 0 ends in an SDK broadcast of type 16 and the screen finishing. Any
 * other code shows a toast with that code and leaves the form open for another try.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnotra.sdk.AccountProvider;
import com.galnotra.sdk.BroadcastActions;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;


/**
 * Identity verification: the user's real name and ID number go to the game server with the current
 * account.
 */
@NotifyLifeCycle
public class IdCertificationActivity extends BaseDialogActivity {

  private EditText nameInput;
  private EditText numberInput;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is BaseDialogActivity's override, so the layout goes into the frame's content area.
    setContentView(R.layout.lilith_sdk_id_certification);
    setDialogTitle(R.string.lilith_sdk_id_cert_title);
    nameInput = findViewById(R.id.lilith_sdk_id_cert_name);
    numberInput = findViewById(R.id.lilith_sdk_id_cert_number);
    findViewById(R.id.lilith_sdk_id_cert_submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
  }

  private void submit() {
    String name = nameInput.getText().toString().trim();
    String number = numberInput.getText().toString().trim();
    // Both fields must be non-empty after trimming; otherwise nothing is sent.
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
      Toast.makeText(this, R.string.lilith_sdk_id_cert_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    final Map<String, String> params = new HashMap<>();
    params.put("name", name);
    params.put("id_number", number);
    User user = ((AccountProvider) SdkManager.getInstance().getModule(0)).getCurrentUser();
    // With no logged-in user, the request goes out without app_uid and app_token.
    if (user != null) {
      params.put("app_uid", String.valueOf(user.getAppUid()));
      params.put("app_token", user.getAppToken());
    }
    showLoading(getString(R.string.lilith_sdk_abroad_connecting));
    SdkManager.getInstance().getThreadManager().getNetworkHandler().post(new Runnable() {
      @Override
      public void run() {
        // A response without a "code" reads as -1, so it counts as a failure.
        final int code = SdkManager.getInstance().post("cert/identify", params).optInt("code", -1);
        // The code is handed to the main handler because onCertified touches dialogs and finishes
        // the screen.
        SdkManager.getInstance().getThreadManager().getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            onCertified(code);
          }
        });
      }
    });
  }

  private void onCertified(int code) {
    hideLoading();
    if (code != 0) {
      Toast.makeText(this, getString(R.string.lilith_sdk_id_cert_failed, code), Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent(BroadcastActions.SDK_BROADCAST.getAction(this));
    intent.putExtra("type", 16);
    SdkManager.getInstance().sendBroadcast(intent);
    finish();
  }
}
