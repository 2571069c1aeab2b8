// Stand-in for the vivo push SDK's PushClient. A client exists only for an app whose manifest
// gives the com.vivo.push.app_id and com.vivo.push.api_key meta-data; once initialized, its regid
// is made from those and the package.
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.vivo.push.listener.IPushQueryActionListener;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class PushClient {
  /** The error code of getRegId before the client is initialized. */
  public static final int NOT_INITIALIZED = 101;
  private static final Map<Context, PushClient> CLIENTS = new WeakHashMap<>();

  private final String regId;
  private volatile boolean initialized;

  private PushClient(String regId) {
    this.regId = regId;
  }

  public static synchronized PushClient getInstance(Context context) {
    Context application = context.getApplicationContext();
    PushClient client = CLIENTS.get(application);
    if (client == null) {
      Bundle metaData;
      try {
        metaData = application.getPackageManager()
            .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
      } catch (PackageManager.NameNotFoundException e) {
        return null;
      }
      Object appId = metaData == null ? null : metaData.get("com.vivo.push.app_id");
      Object apiKey = metaData == null ? null : metaData.get("com.vivo.push.api_key");
      if (appId == null || apiKey == null) {
        return null;
      }
      client = new PushClient(UUID.nameUUIDFromBytes((appId + "|" + apiKey + "|"
          + application.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString());
      CLIENTS.put(application, client);
    }
    return client;
  }

  public void initialize() {
    initialized = true;
  }

  public void getRegId(IPushQueryActionListener listener) {
    if (initialized) {
      listener.onSuccess(regId);
    } else {
      listener.onFail(NOT_INITIALIZED);
    }
  }
}
