package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;

/**
 * A web page in the SDK: extra_url, with extra_title as its title and extra_orientation as the
 * screen orientation when given.
 */
@NotifyLifeCycle
public class SDKBrowserActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String title = getIntent().getStringExtra("extra_title");
    setTitle(title != null ? title : getString(R.string.lilith_sdk_browser_default_title));
    if (getIntent().hasExtra("extra_orientation")) {
      setRequestedOrientation(getIntent().getIntExtra("extra_orientation", -1));
    }
    WebView webView = new WebView(this);
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("extra_url"));
  }
}
