// Stand-in for the OPPO (Heytap) push SDK's data message service; no message is delivered here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataMessageCallbackService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
