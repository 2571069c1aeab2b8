// Stand-in for the ACCS SDK's ALog: writes to android.util.Log, key-value pairs after the message.
package com.taobao.accs.utl;

import android.util.Log;
import java.util.Arrays;

public final class ALog {
  private ALog() {
  }

  public static void i(String tag, String message, Object... keyValues) {
    Log.i(tag, keyValues.length == 0 ? message : message + " " + Arrays.toString(keyValues));
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }

  public static void e(String tag, String message, Throwable error) {
    Log.e(tag, message, error);
  }
}
