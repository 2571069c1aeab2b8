// Stand-in for the HMS SDK's HmsInstanceId: the token is made from the app id, scope and package
// instead of being issued by the HMS servers.
package com.huawei.hms.aaid;

import android.content.Context;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HmsInstanceId {
  private final String packageName;

  private HmsInstanceId(String packageName) {
    this.packageName = packageName;
  }

  public static HmsInstanceId getInstance(Context context) {
    return new HmsInstanceId(context.getPackageName());
  }

  public String getToken() {
    return getToken("", "HCM");
  }

  /**
   * This method never throws ApiException, unlike the HMS method, which declares it and throws it
   * when no token can be obtained.
   */
  public String getToken(String appId, String scope) {
    return "hms-" + UUID.nameUUIDFromBytes((appId + "|" + scope + "|" + packageName)
        .getBytes(StandardCharsets.UTF_8));
  }
}
