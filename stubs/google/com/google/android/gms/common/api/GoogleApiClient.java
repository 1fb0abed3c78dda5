// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connecting
// succeeds when the Play services app is installed and enabled on the device, else it fails with
// SERVICE_MISSING or SERVICE_DISABLED. Callbacks come on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
  public static final String GMS_PACKAGE = "com.google.android.gms";

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  private final Context context;
  private final ConnectionCallbacks callbacks;
  private final OnConnectionFailedListener failedListener;
  private final Map<Api<?>, Object> apis;
  private boolean connecting;
  private boolean connected;

  private GoogleApiClient(Builder builder) {
    context = builder.context;
    callbacks = builder.callbacks;
    failedListener = builder.failedListener;
    apis = builder.apis;
  }

  public Context getContext() {
    return context;
  }

  @SuppressWarnings("unchecked")
  public <O> O getApiOptions(Api<O> api) {
    return (O) apis.get(api);
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isConnecting() {
    return connecting;
  }

  /**
   * Unlike Play services, which ignores connect() on a client already connected or connecting,
   * each call here posts another check and fires onConnected or onConnectionFailed again.
   */
  public void connect() {
    connecting = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        connecting = false;
        int error = ConnectionResult.SUCCESS;
        try {
          if (!context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled) {
            error = ConnectionResult.SERVICE_DISABLED;
          }
        } catch (PackageManager.NameNotFoundException e) {
          error = ConnectionResult.SERVICE_MISSING;
        }
        connected = error == ConnectionResult.SUCCESS;
        if (connected) {
          if (callbacks != null) callbacks.onConnected(null);
        } else if (failedListener != null) {
          failedListener.onConnectionFailed(new ConnectionResult(error, null));
        }
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public static final class Builder {
    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      // Each add replaces the earlier listener here, and so does addOnConnectionFailedListener,
      // whereas Play services' builder keeps every listener added.
      this.callbacks = callbacks;
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      this.failedListener = listener;
      return this;
    }

    public <O> Builder addApi(Api<O> api, O options) {
      apis.put(api, options);
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(this);
    }
  }
}
