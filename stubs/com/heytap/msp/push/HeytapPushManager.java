// Stand-in for the OPPO (Heytap) push SDK's HeytapPushManager: register makes a regid from the app
// key, secret and package, answers it to the callback (code 0) and keeps it for getRegisterID.
// init starts afresh, with no regid until register answers.
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HeytapPushManager {
  private static volatile String registerId;
  private static volatile ICallBackResultService pushCallback;

  private HeytapPushManager() {
  }

  public static void init(Context context, boolean debugMode) {
    registerId = null;
    pushCallback = null;
  }

  public static void register(Context context, String appKey, String appSecret,
      ICallBackResultService callback) {
    pushCallback = callback;
    registerId = "OPPO_CN_" + UUID.nameUUIDFromBytes((appKey + "|" + appSecret + "|"
        + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    // The callback runs inside register, before it returns; the Heytap SDK answers later from its
    // push service.
    callback.onRegister(0, registerId, null, null);
  }

  public static String getRegisterID() {
    return registerId;
  }

  /** The callback that the last register call gave, which the push service answers. */
  public static ICallBackResultService getPushCallback() {
    return pushCallback;
  }
}
