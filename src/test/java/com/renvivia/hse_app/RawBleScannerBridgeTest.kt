/*
 * Checks the raw BLE scan bridge end to end. Robolectric's shadow scanner holds the scan callback,
 * radioAdvertises feeds it bytes, and the parsed advertisement reaches Flutter on the events
 * channel as a list. Each test starts with Bluetooth on, the activity resumed and the events
 * channel subscribed.
 */
package com.renvivia.hse_app

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothLeScanner

@RunWith(RobolectricTestRunner::class)
class RawBleScannerBridgeTest {
    private val adapter = bluetoothAdapter()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var flutter: FlutterSide
    /**
     * This is the live list filled by FlutterSide.receive; each item is one platform message.
     */
    private lateinit var events: List<Any?>

    private val scanner: ShadowBluetoothLeScanner get() = shadowOf(adapter.bluetoothLeScanner)

    @Before
    fun launchAndListen() {
        shadowOf(adapter).setEnabled(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        flutter = FlutterSide(controller.get())
        events = flutter.receive(FlutterSide.SCAN_EVENTS)
        // Subscribes before any scan starts, so every event from the tests' scans is collected.
        flutter.invoke(FlutterSide.SCAN_EVENTS, "listen")
    }

    /** Hands the running scan one advertisement and returns the event that reached Flutter. */
    private fun advertise(hex: String): Map<*, *> {
        radioAdvertises(hex)
        // The event is a list holding one map per advertisement; single() fails if it carries more
        // or fewer.
        return (events.last() as List<*>).single() as Map<*, *>
    }

    @Test
    fun scanStreamsParsedAdvertisementsUntilStoppedOrDestroyed() {
        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "startScan"))
        val event = advertise("0201060409485345" + "05FF3412AABB" + "05160F185500" + "0516F0FF0E10" + "03030F18")

        assertEquals("C0:FF:EE:00:11:22", event["address"])
        assertEquals("HSE", event["name"])
        assertEquals(-61, event["rssi"])
        assertEquals("0201060409485345", (event["rawAdvertisementHex"] as String).take(16))
        assertEquals(listOf(2, 1, 6), (event["rawAdvertisementBytes"] as List<*>).take(3))
        val manufacturer = (event["manufacturerSpecificData"] as List<*>).single() as Map<*, *>
        // The first two manufacturer bytes, 34 12, are the id read little-endian as 0x1234.
        // rawBytes keeps them, and dataHex holds only the rest.
        assertEquals(0x1234, manufacturer["id"])
        assertEquals(listOf(0x34, 0x12, 0xAA, 0xBB), manufacturer["rawBytes"])
        assertEquals("AABB", manufacturer["dataHex"])
        val serviceData = event["serviceData"] as Map<*, *>
        // The 16-bit UUID 0x180F is given in its full Bluetooth base-UUID form.
        assertEquals("5500", (serviceData["0000180f-0000-1000-8000-00805f9b34fb"] as Map<*, *>)["dataHex"])
        assertEquals(listOf("0000180f-0000-1000-8000-00805f9b34fb"), event["serviceUUIDs"])
        // batteryLevel is the first byte of the 0x180F service data: 0x55 read unsigned is 85.
        assertEquals(85, event["batteryLevel"])
        assertEquals(4.11, event["battery"])

        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "stopScan"))
        assertEquals(0, scanner.scanCallbacks.size)
        flutter.invoke(FlutterSide.SCAN_METHOD, "startScan")
        controller.pause().stop().destroy()
        // Destroying the activity also removes the callback of the scan that was running.
        assertEquals(0, scanner.scanCallbacks.size)
    }

    @Test
    fun startScanNeedsBluetoothAndStartsOnce() {
        shadowOf(adapter).setEnabled(false)
        assertEquals(
            listOf("BLUETOOTH_UNAVAILABLE", "Bluetooth adapter is unavailable.", null),
            flutter.invoke(FlutterSide.SCAN_METHOD, "startScan"),
        )
        shadowOf(adapter).setEnabled(true)
        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "startScan"))
        // A second start while a scan runs still answers true, and no second scan starts.
        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "startScan"))
        assertEquals(1, scanner.activeScans.size)
        // pauseScan is not implemented, so the reply is null.
        assertNull(flutter.invoke(FlutterSide.SCAN_METHOD, "pauseScan"))
    }

    @Test
    fun scanFailureArrivesAsAnEventAndEndsTheScan() {
        flutter.invoke(FlutterSide.SCAN_METHOD, "startScan")
        // The code given to onScanFailed is passed on unchanged as errorCode.
        scanner.scanCallbacks.single().onScanFailed(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(mapOf("type" to "scanFailed", "errorCode" to 2, "message" to "Bluetooth raw scan failed.")),
            events.last(),
        )
        // After the failure a new start runs a new scan.
        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "startScan"))
        assertEquals(2, scanner.scanCallbacks.size)
    }

    @Test
    fun batteryLevelFromServiceDataOrRawStructures() {
        flutter.invoke(FlutterSide.SCAN_METHOD, "startScan")
        // 0xFF stays 255, because the byte is read unsigned.
        assertEquals(255, advertise("04160F18FF")["batteryLevel"])
        // A truncated last structure leaves ScanRecord unparsed, so the raw walk decides: the
        // structure shorter than 5 is skipped and the next one gives the level.
        assertEquals(90, advertise("04160F1855" + "05160F185A00" + "0AFF01")["batteryLevel"])
        // A single structure that claims 9 bytes with only 5 behind it gives no level at all.
        assertNull(advertise("09160F185500")["batteryLevel"])
    }

    @Test
    fun batteryVoltageRules() {
        flutter.invoke(FlutterSide.SCAN_METHOD, "startScan")
        assertEquals(4.0, advertise("0516F0FF0FA0")["battery"])
        // A value of FFFF gives null rather than a voltage.
        assertNull(advertise("0516F0FFFFFF")["battery"])
        // ScanRecord keeps the last 0xFFF0 service data; with no plausible value there is no raw
        // fallback to the first one.
        assertNull(advertise("0516F0FF0E10" + "0516F0FFFFFF")["battery"])
        // The cut-off trailing structure leaves ScanRecord unparsed, so the raw walk finds the
        // first 0xFFF0 data.
        assertEquals(4.11, advertise("0516F0FF0E10" + "0AFF01")["battery"])
    }
}
