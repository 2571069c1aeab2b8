// Stand-in for the Aliyun push SDK's Honor channel and the Honor push service behind it: makes a
// token for the package and hands it to onNewToken of the HonorMessageService that the manifest
// declares.
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.hihonor.push.sdk.HonorMessageService;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HonorRegister {
  private HonorRegister() {
  }

  public static void register(Application application) throws ReflectiveOperationException {
    String token = "honor-" + UUID.nameUUIDFromBytes(
        application.getPackageName().getBytes(StandardCharsets.UTF_8));
    Intent intent = new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(application.getPackageName());
    for (ResolveInfo info : application.getPackageManager().queryIntentServices(intent, 0)) {
      HonorMessageService service = (HonorMessageService) Class.forName(info.serviceInfo.name)
          .getDeclaredConstructor().newInstance();
      service.onNewToken(token);
    }
  }
}
