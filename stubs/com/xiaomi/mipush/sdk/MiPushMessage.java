// Stand-in for the Xiaomi push SDK's MiPushMessage; no message is delivered here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
  private String description;

  public String getDescription() {
    return description;
  }
}
