// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: shown by the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
  public static final int REQUEST_CODE = 64213;

  public static final class Result {
    private final String requestId;
    private final List<String> recipients;

    Result(String requestId, List<String> recipients) {
      this.requestId = requestId;
      this.recipients = recipients;
    }

    public String getRequestId() {
      return requestId;
    }

    public List<String> getRequestRecipients() {
      return recipients;
    }
  }

  public GameRequestDialog(Activity activity) {
    super(activity, REQUEST_CODE);
  }

  /**
   * In this stub, canShow() depends on the Facebook app being installed, while the SDK's
   * GameRequestDialog.canShow() returns true because it can fall back to a web dialog.
   */
  public static boolean canShow() {
    return FacebookSdk.isAppInstalled();
  }

  @Override
  protected void putContent(Intent intent, GameRequestContent content) {
    intent.putExtra("data", content.getData());
    intent.putExtra("filters", content.getFilters() == null ? null : content.getFilters().name());
    intent.putExtra("title", content.getTitle());
    intent.putExtra("message", content.getMessage());
  }

  @Override
  protected Result createResult(Bundle data) {
    ArrayList<String> to = data.getStringArrayList("to");
    return new Result(data.getString("request"), to == null ? new ArrayList<String>() : to);
  }
}
