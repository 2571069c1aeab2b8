// Stand-in for the Aliyun push SDK's vivo channel: starts the vivo PushClient of the app, if any.
package com.alibaba.sdk.android.push.register;

import android.app.Application;
import com.vivo.push.PushClient;

public final class VivoRegister {
  private VivoRegister() {
  }

  public static void register(Application application) {
    PushClient client = PushClient.getInstance(application);
    if (client != null) {
      client.initialize();
    }
  }
}
