/*
 * Acts as the Dart end of MainActivity's engine messenger. call blocks until the platform replies,
 * and invoke and pigeon shape the message for method and Pigeon channels. receive keeps appending
 * later platform messages to the list it returned. radioAdvertises feeds one advertisement to the
 * running scan's callback.
 */
package com.renvivia.hse_app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Looper
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter side of MainActivity's engine: replies and events are the envelopes that the
 * platform sends ([value], [code, message, details], or null for not implemented).
 */
class FlutterSide(activity: MainActivity) {
    private val messenger = activity.flutterEngine!!.dartExecutor.dartMessenger

    /** Sends a message and waits for its reply, which may come from another thread. */
    fun call(channel: String, message: Any?): Any? {
        val replied = CountDownLatch(1)
        var answer: Any? = null
        BasicMessageChannel<Any?>(messenger, channel).send(message) {
            answer = it
            replied.countDown()
        }
        // A null reply still counts the latch down, so a null result means not implemented. Only
        // five seconds with no reply throws IllegalStateException naming the channel.
        check(replied.await(5, TimeUnit.SECONDS)) { "no reply on $channel" }
        return answer
    }

    fun invoke(channel: String, method: String): Any? = call(channel, MethodCall(method, null))

    fun pigeon(method: String): Any? = call("dev.flutter.pigeon.hse_app.HuaweiPushAPI.$method", null)

    /** Collects what the platform sends on the channel from now on. */
    fun receive(channel: String): List<Any?> {
        val received = mutableListOf<Any?>()
        // Messages sent before this handler is set are never seen, so tests call receive before
        // the step they watch. The reply argument is ignored.
        BasicMessageChannel<Any?>(messenger, channel).setMessageHandler { message, _ -> received += message }
        return received
    }

    companion object {
        const val PRIVACY = "com.renvivia.hse_app/privacy_consent"
        const val SCAN_METHOD = "com.renvivia.hse_app/raw_ble_scan/method"
        const val SCAN_EVENTS = "com.renvivia.hse_app/raw_ble_scan/events"
    }
}

fun bluetoothAdapter(): BluetoothAdapter =
    RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter

/** Plays the Bluetooth radio: hands the running scan one advertisement, given in hex. */
fun radioAdvertises(hex: String) {
    val adapter = bluetoothAdapter()
    // Each pair of hex digits becomes one byte: 0201 gives 2 and 1, and FF gives 255, which toByte
    // stores as -1.
    val bytes = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    val result = ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:11:22"), ScanRecord.parseFromBytes(bytes), -61, 0)
    // single() throws unless exactly one scan callback is registered, so exactly one scan must be
    // running.
    shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
    // Drains the main looper so that work the callback posted there has run before the caller
    // reads the events.
    shadowOf(Looper.getMainLooper()).idle()
}
