// Stand-in for the OPPO (Heytap) push SDK's compatible data message service; no message is delivered here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
