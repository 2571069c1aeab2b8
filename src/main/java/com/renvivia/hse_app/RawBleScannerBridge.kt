/*
 * Bridges Android Bluetooth LE scanning to Flutter. A method channel starts and stops an
 * unfiltered low-latency scan, and every advertisement reported is turned into a map and pushed
 * over an event channel. Both channels are registered in the constructor and released by dispose,
 * which also stops any scan. scanCallback is the shared marker of a running scan: startScan sets
 * it, and stopScan, a scan failure or a throwing start clears it. Battery level and voltage come
 * from service data for 0x180F and 0xFFF0, with a fallback that parses the raw advertisement
 * bytes.
 */
package com.renvivia.hse_app

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

class RawBleScannerBridge(
    private val context: Context,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private val methodChannel = MethodChannel(messenger, METHOD_CHANNEL)
    private val eventChannel = EventChannel(messenger, EVENT_CHANNEL)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by onListen and cleared by onCancel or dispose. While it is null, postEvent and
     * postError silently drop their payloads.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Non-null while a scan is treated as running. It is also the handle stopScan must pass to the
     * scanner to stop that same scan.
     */
    private var scanCallback: ScanCallback? = null

    init {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    /**
     * Stops the scan first, while scanCallback still identifies it, and then detaches both
     * handlers so the messenger no longer routes calls or stream requests here.
     */
    fun dispose() {
        stopScan()
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Only startScan and stopScan are handled. stopScan replies true even when no scan was
     * running.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startScan" -> startScan(result)
            "stopScan" -> {
                stopScan()
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Replies true on success, or an error code when Bluetooth or the LE scanner is unavailable.
     * No permission check happens here, so the lint is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun startScan(result: MethodChannel.Result) {
        // A start while a scan is already running replies success without starting a second one,
        // so repeated calls are idempotent.
        if (scanCallback != null) {
            result.success(true)
            return
        }

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val bluetoothAdapter = bluetoothManager?.adapter
        // A disabled adapter is reported the same way as a missing one, with
        // BLUETOOTH_UNAVAILABLE.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            result.error("BLUETOOTH_UNAVAILABLE", "Bluetooth adapter is unavailable.", null)
            return
        }

        val scanner = bluetoothAdapter.bluetoothLeScanner
        if (scanner == null) {
            result.error("SCANNER_UNAVAILABLE", "Bluetooth LE scanner is unavailable.", null)
            return
        }

        // Low-latency mode reports advertisements as fast as possible. The all-matches callback
        // type can only be set from API 23 (M), so older versions keep the default.
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                }
            }
            .build()

        // Results may arrive singly or in batches, and both paths pass each result through
        // emitResult.
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                emitResult(result)
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                results.forEach(::emitResult)
            }

            override fun onScanFailed(errorCode: Int) {
                // A failed scan is not running, so a later start begins a new one.
                scanCallback = null
                // The failure goes out as an ordinary success event whose type key is scanFailed,
                // not as a stream error, so listeners must check that key.
                postError(
                    mapOf(
                        "type" to "scanFailed",
                        "errorCode" to errorCode,
                        "message" to "Bluetooth raw scan failed.",
                    ),
                )
            }
        }

        // Assigned before the scanner is called, so the catch below and onScanFailed both find the
        // state they must clear.
        scanCallback = callback
        try {
            // A null filter list means no filtering, so every advertisement the scanner sees is
            // reported.
            scanner.startScan(null, settings, callback)
        } catch (e: Exception) {
            // No scan runs after a throwing start, so a later start may try again.
            scanCallback = null
            // The state is cleared before rethrowing, so result.success below is skipped.
            throw e
        }
        result.success(true)
    }

    @SuppressLint("MissingPermission")
    private fun stopScan() {
        // With no recorded callback there is nothing to stop, so repeated stops do nothing.
        val callback = scanCallback ?: return
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val scanner = bluetoothManager?.adapter?.bluetoothLeScanner
        // Any throwable from the scanner is ignored so that scanCallback is still cleared
        // afterwards.
        try {
            scanner?.stopScan(callback)
        } catch (_: Throwable) {
        }
        scanCallback = null
    }

    @SuppressLint("MissingPermission")
    private fun emitResult(result: ScanResult) {
        val bluetoothDevice = result.device
        val scanRecord = result.scanRecord
        // Builds one flat map per advertisement. Bytes are sent both as unsigned ints and as
        // uppercase hex, and absent fields become null or empty collections. ScanRecord reports a
        // missing tx power as Int.MIN_VALUE, which is mapped to null. The timestamp is wall-clock
        // time at emission.
        val payload = hashMapOf<String, Any?>(
            "address" to bluetoothDevice?.address?.uppercase(),
            "name" to (scanRecord?.deviceName ?: bluetoothDevice?.name),
            "rssi" to result.rssi,
            "rawAdvertisementHex" to scanRecord?.bytes.toHex(),
            "rawAdvertisementBytes" to scanRecord?.bytes.toUIntList(),
            "manufacturerSpecificData" to scanRecord.toManufacturerDataList(),
            "serviceData" to scanRecord.toServiceDataMap(),
            "serviceUUIDs" to (scanRecord?.serviceUuids?.map { it.toString() } ?: emptyList<String>()),
            "txPowerLevel" to scanRecord?.txPowerLevel.takeIf { it != Int.MIN_VALUE },
            "battery" to extractBatteryVoltage(scanRecord),
            "batteryLevel" to extractBatteryLevel(scanRecord),
            "timestamp" to System.currentTimeMillis(),
        )
        postEvent(payload)
    }

    /**
     * Posted to the main looper because Flutter channels must be used on the platform thread. The
     * sink is read when the post runs, so events queued before onCancel are dropped.
     */
    private fun postEvent(payload: Any) {
        mainHandler.post {
            eventSink?.success(payload)
        }
    }

    /**
     * Behaves exactly like postEvent: errors travel as ordinary events, not through
     * EventSink.error.
     */
    private fun postError(payload: Any) {
        mainHandler.post {
            eventSink?.success(payload)
        }
    }

    /**
     * Emits one entry per company id. For id 0x1234 with payload AA BB, rawBytes is 34 12 AA BB,
     * which is the little-endian id followed by the data, in the order the field has in the
     * advertisement.
     */
    private fun ScanRecord?.toManufacturerDataList(): List<Map<String, Any?>> {
        val manufacturerData = this?.manufacturerSpecificData ?: return emptyList()
        val result = mutableListOf<Map<String, Any?>>()
        for (index in 0 until manufacturerData.size()) {
            val companyId = manufacturerData.keyAt(index)
            // A null value is treated as an empty payload.
            val bytes = manufacturerData.valueAt(index) ?: ByteArray(0)
            // Company id in little-endian order followed by the payload
            val rawBytes = byteArrayOf(
                (companyId and 0xFF).toByte(),
                ((companyId shr 8) and 0xFF).toByte(),
            ) + bytes
            result += mapOf(
                "id" to companyId,
                "data" to bytes.toUIntList(),
                "dataHex" to bytes.toHex(),
                "rawBytes" to rawBytes.toUIntList(),
                "rawHex" to rawBytes.toHex(),
            )
        }
        return result
    }

    private fun ScanRecord?.toServiceDataMap(): Map<String, Map<String, Any?>> {
        val serviceData = this?.serviceData ?: return emptyMap()
        val result = mutableMapOf<String, Map<String, Any?>>()
        serviceData.forEach { (uuid, bytes) ->
            result[uuid.toString()] = mapOf(
                "data" to bytes.toUIntList(),
                "dataHex" to bytes.toHex(),
            )
        }
        return result
    }

    /**
     * Prefers the first byte of 0x180F service data as an unsigned value from 0 to 255. When that
     * data is absent or empty, it falls back to the raw scan.
     */
    private fun extractBatteryLevel(scanRecord: ScanRecord?): Int? {
        if (scanRecord == null) return null
        scanRecord.getServiceData(BATTERY_SERVICE_UUID)?.let { bytes ->
            if (bytes.isNotEmpty()) {
                return bytes[0].toInt() and 0xFF
            }
        }
        return extractBatteryLevelFromRaw(scanRecord.bytes)
    }

    /**
     * A 0xFFF0 payload of two or more bytes decides the result alone, so if it has no plausible
     * reading the method returns null without trying the raw bytes.
     */
    private fun extractBatteryVoltage(scanRecord: ScanRecord?): Double? {
        if (scanRecord == null) return null
        scanRecord.getServiceData(CUSTOM_BATTERY_SERVICE_UUID)?.let { bytes ->
            if (bytes.size >= 2) {
                return extractFff0BatteryVoltage(bytes)
            }
        }
        return extractBatteryVoltageFromRaw(scanRecord.bytes)
    }

    /**
     * Walks length-prefixed AD structures, where the length byte covers the type plus the data, so
     * the next structure starts at index + length + 1. For 05 16 0F 18 5A 00: length 5, type 0x16,
     * id 0x180F, so the result is 0x5A = 90.
     */
    private fun extractBatteryLevelFromRaw(advertisement: ByteArray?): Int? {
        if (advertisement == null || advertisement.isEmpty()) return null

        var index = 0
        while (index < advertisement.size) {
            val segmentLength = advertisement[index].toInt() and 0xFF
            // A zero length, or a structure that runs past the array, ends the walk.
            if (segmentLength == 0) {
                break
            }
            val dataEnd = index + segmentLength + 1
            if (dataEnd > advertisement.size) {
                break
            }

            if (segmentLength >= 4) {
                // Type 0x16 is 16-bit-UUID service data, and the UUID is stored little-endian in
                // the two bytes after the type.
                val type = advertisement[index + 1].toInt() and 0xFF
                val serviceId = (advertisement[index + 2].toInt() and 0xFF) or
                    ((advertisement[index + 3].toInt() and 0xFF) shl 8)
                if (type == 0x16 && serviceId == 0x180F && segmentLength >= 5) {
                    return advertisement[index + 4].toInt() and 0xFF
                }
            }
            index = dataEnd
        }

        return null
    }

    /**
     * Uses the same walk as the level parser, looking for 0xFFF0 service data. The payload after
     * the type and UUID is segmentLength - 3 bytes, so 06 16 F0 FF 01 A0 0F yields 01 A0 0F.
     */
    private fun extractBatteryVoltageFromRaw(advertisement: ByteArray?): Double? {
        if (advertisement == null || advertisement.isEmpty()) return null

        var index = 0
        while (index < advertisement.size) {
            val segmentLength = advertisement[index].toInt() and 0xFF
            if (segmentLength == 0) {
                break
            }
            val dataEnd = index + segmentLength + 1
            if (dataEnd > advertisement.size) {
                break
            }

            if (segmentLength >= 5) {
                val type = advertisement[index + 1].toInt() and 0xFF
                val serviceId = (advertisement[index + 2].toInt() and 0xFF) or
                    ((advertisement[index + 3].toInt() and 0xFF) shl 8)
                if (type == 0x16 && serviceId == 0xFFF0) {
                    val payloadLength = segmentLength - 3
                    if (payloadLength >= 2) {
                        return extractFff0BatteryVoltage(
                            advertisement.copyOfRange(index + 4, index + 4 + payloadLength),
                        )
                    }
                }
            }
            index = dataEnd
        }

        return null
    }

    /**
     * Reads only the last two bytes, first little-endian and then big-endian, and keeps the first
     * value in 3000..5000 inclusive as millivolts. For a tail of A0 0F, 0x0FA0 = 4000 gives 4.0.
     * If neither byte order fits, the result is null.
     */
    private fun extractFff0BatteryVoltage(bytes: ByteArray?): Double? {
        if (bytes == null || bytes.size < 2) return null
        val tail0 = bytes[bytes.size - 2].toInt() and 0xFF
        val tail1 = bytes[bytes.size - 1].toInt() and 0xFF
        // Try both byte orders and keep the first plausible millivolt value
        val candidates = listOf(
            (tail1 shl 8) or tail0,
            (tail0 shl 8) or tail1,
        )
        return candidates
            .firstOrNull { it in 3000..5000 }
            ?.let { it / 1000.0 }
    }

    /**
     * Two uppercase digits per byte with no separators. Locale.ROOT keeps the output independent
     * of the default locale. Null and empty input give the same result.
     */
    private fun ByteArray?.toHex(): String = if (this == null || isEmpty()) {
        ""
    } else {
        buildString(size * 2) {
            this@toHex.forEach { byte ->
                append(String.format(Locale.ROOT, "%02X", byte.toInt() and 0xFF))
            }
        }
    }

    /**
     * Masks each byte with 0xFF so that signed bytes become 0..255; for example, -1 becomes 255.
     */
    private fun ByteArray?.toUIntList(): List<Int> = if (this == null || isEmpty()) {
        emptyList()
    } else {
        this.map { it.toInt() and 0xFF }
    }

    companion object {
        private const val METHOD_CHANNEL = "com.renvivia.hse_app/raw_ble_scan/method"
        private const val EVENT_CHANNEL = "com.renvivia.hse_app/raw_ble_scan/events"

        /**
         * The 128-bit forms of 0x180F and 0xFFF0 on the Bluetooth base UUID, the same ids the raw
         * parsers compare against.
         */
        private val BATTERY_SERVICE_UUID: ParcelUuid =
            ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb")

        private val CUSTOM_BATTERY_SERVICE_UUID: ParcelUuid =
            ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    }
}
