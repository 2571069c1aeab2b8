/*
 * Receives Xiaomi push callbacks. Only the registration result does work of its own: a successful
 * register command stores its first argument in the static sReId. MainActivity logs that value and
 * returns it when Flutter asks for the Xiaomi ID. Pass-through messages are logged, and every
 * other override simply defers to the base class.
 */
package com.renvivia.hse_app

import android.content.Context
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class MyMiPushRecevicer : PushMessageReceiver() {

    companion object {

        /**
         * Stays null until a register result with code 0 arrives. A later failed result does not
         * clear it.
         */
        var sReId: String? = null

    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        val command: String? = message.getCommand()
        val arguments: List<String?>? = message.getCommandArguments()
        // A null or short argument list yields null instead of throwing. For example, a single
        // argument sets cmdArg1 and leaves cmdArg2 null.
        val cmdArg1: String? =
            if (arguments != null && arguments.size > 0) arguments.get(0) else null
        val cmdArg2: String? =
            if (arguments != null && arguments.size > 1) arguments.get(1) else null
        Log.e("MPS:", "MyMiPushRecevicer cmdArg1 $cmdArg1")
        var regId: String? = null
        if ("register" == command) {
            // Result code 0 (a Long) marks success. Both regId and sReId take cmdArg1, which may
            // itself be null.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                sReId = cmdArg1
            }
        }
        Log.e("MPS:", "MyMiPushRecevicer regId $regId")
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        super.onReceivePassThroughMessage(context, message)
        Log.e("MPS:", "MyMiPushRecevicer onReceivePassThroughMessage  ${message.getDescription()}")
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        super.onNotificationMessageClicked(context, message)
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        super.onNotificationMessageArrived(context, message)
    }

    override fun onReceiveMessage(context: Context, message: MiPushMessage) {
        super.onReceiveMessage(context, message)
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        super.onCommandResult(context, message)
    }

    override fun onRequirePermissions(context: Context, strings: Array<out String?>) {
        super.onRequirePermissions(context, strings)
    }

}
