/*
 * Subclasses the HeyTap push data-message callback service without overriding anything.
 */
package com.renvivia.hse_app

import com.heytap.msp.push.service.DataMessageCallbackService

class OppoDataMessageCallbackService : DataMessageCallbackService()
