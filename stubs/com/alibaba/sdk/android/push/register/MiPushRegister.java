// Stand-in for the Aliyun push SDK's Xiaomi channel and the Xiaomi push service behind it: makes a
// regid from the app id, app key and package, and delivers it as a "register" command result
// broadcast to the app's PushMessageReceiver.
package com.alibaba.sdk.android.push.register;

import android.app.Application;
import android.content.Intent;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public final class MiPushRegister {
  private MiPushRegister() {
  }

  /** Returns true once the registration is under way; the regid arrives later. */
  public static boolean register(Application application, String appId, String appKey) {
    String regId = UUID.nameUUIDFromBytes((appId + "|" + appKey + "|" + application.getPackageName())
        .getBytes(StandardCharsets.UTF_8)).toString();
    ArrayList<String> arguments = new ArrayList<>();
    arguments.add(regId);
    application.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
        .setPackage(application.getPackageName())
        .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
        .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arguments)
        .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L));
    return true;
  }
}
