// Stand-in for the ACCS SDK's ACCSManager: logs the app key that push registers under.
package com.taobao.accs;

import android.content.Context;
import com.taobao.accs.utl.ALog;

public final class ACCSManager {
  private ACCSManager() {
  }

  public static void setAppKey(Context context, String key, int environment) {
    ALog.i("ACCSManager", "setAppKey", "appKey", key, "env", environment);
  }
}
