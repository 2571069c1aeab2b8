// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns a command result broadcast (see
// MiPushRegister) into onReceiveRegisterResult for "register", then onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
  public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
  public static final String EXTRA_COMMAND = "command";
  public static final String EXTRA_ARGUMENTS = "command_arguments";
  public static final String EXTRA_RESULT_CODE = "result_code";

  @Override
  public void onReceive(Context context, Intent intent) {
    // This stub passes only command results, with -1 for a missing code; it never calls the
    // message callbacks, which Xiaomi's receiver calls as messages arrive.
    MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
        intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, -1L));
    if ("register".equals(message.getCommand())) {
      onReceiveRegisterResult(context, message);
    }
    onCommandResult(context, message);
  }

  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
  }

  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
  }

  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
  }

  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
  }

  public void onReceiveMessage(Context context, MiPushMessage message) {
  }

  public void onCommandResult(Context context, MiPushCommandMessage message) {
  }

  public void onRequirePermissions(Context context, String[] permissions) {
  }
}
