/*
 * Subclasses the vivo push SDK client message receiver without overriding anything.
 */
package com.renvivia.hse_app

import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoClientPushMessageReceiver : OpenClientPushMessageReceiver()
