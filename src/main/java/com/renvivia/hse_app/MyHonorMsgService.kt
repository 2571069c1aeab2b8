/*
 * Receives Honor push callbacks. onNewToken stores the latest token in the static field that
 * MainActivity.getHonorPushToken returns; data messages are ignored.
 */
package com.renvivia.hse_app

import android.util.Log
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg

class MyHonorMsgService : HonorMessageService() {
    override fun onMessageReceived(msg: HonorPushDataMsg) {
    }

    override fun onNewToken(pushToken: String) {
        Log.i("MyHonorMsgService", "pushToken:$pushToken")
        sHonorPushToken = pushToken
    }

    companion object {

        var sHonorPushToken: String? = null

    }
}
