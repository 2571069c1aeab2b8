// Stand-in for the Honor push SDK's HonorMessageService: the push service calls onNewToken with
// each new token (see HonorRegister).
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(HonorPushDataMsg msg) {
  }

  public void onNewToken(String pushToken) {
  }
}
