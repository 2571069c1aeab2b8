/*
 * Subclasses the HeyTap push compatible data-message callback service without overriding anything.
 */
package com.renvivia.hse_app

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class OppoCompatibleDataMessageCallbackService : CompatibleDataMessageCallbackService()
