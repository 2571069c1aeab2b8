package com.renvivia.hse_app

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

private fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}

private fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is FlutterError) {
    listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    // Other exceptions fill the same three slots: class name, text, then cause with stack trace.
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

/**
 * Error class for passing custom error details to Flutter in a wrapError reply.
 * @property code The error code.
 * @property message The error message.
 * @property details The error details, passed to Flutter as they are.
 */
class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

/** Push tokens for Flutter; every method answers through its callback. */
interface HuaweiPushAPI {
  fun getXiaomiReId(callback: (Result<String>) -> Unit)
  fun getOppoReId(callback: (Result<String>) -> Unit)
  fun getVivoReId(callback: (Result<String>) -> Unit)
  fun getHonorPushToken(callback: (Result<String>) -> Unit)
  fun getHuaweiDeviceId(callback: (Result<String>) -> Unit)

  companion object {
    /** Sets up an instance of `HuaweiPushAPI` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: HuaweiPushAPI?) {
      val methods: Map<String, HuaweiPushAPI.((Result<String>) -> Unit) -> Unit> = mapOf(
        "getXiaomiReId" to HuaweiPushAPI::getXiaomiReId,
        "getOppoReId" to HuaweiPushAPI::getOppoReId,
        "getVivoReId" to HuaweiPushAPI::getVivoReId,
        "getHonorPushToken" to HuaweiPushAPI::getHonorPushToken,
        "getHuaweiDeviceId" to HuaweiPushAPI::getHuaweiDeviceId,
      )
      methods.forEach { (name, method) ->
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.hse_app.HuaweiPushAPI.$name")
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.method { result: Result<String> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(wrapError(error))
              } else {
                reply.reply(wrapResult(result.getOrNull()))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
