/*
 * Prints one whole session instead of asserting: the vendor is picked from the brand, the push
 * tokens are read after consent, then one scan event is printed. Each channel is listened to
 * before the step that sends on it, and the main looper is drained after consent and after the
 * advertisement.
 */
package com.renvivia.hse_app

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * The start (README): runs MainActivity under Robolectric on the device brand given as -Dbrand and
 * plays the Flutter side: consent, the five push token calls, then one raw BLE scan of the
 * advertisement given as -Dadvertisement (hex). The app's log lines go to stdout.
 */
@RunWith(RobolectricTestRunner::class)
class HseAppStart {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val brand = System.getProperty("brand", "Xiaomi")
        // Both fields get the brand, so RomUtils sees one vendor whichever field it checks.
        ShadowBuild.setBrand(brand)
        ShadowBuild.setManufacturer(brand)
        val adapter = bluetoothAdapter()
        // Otherwise startScan answers BLUETOOTH_UNAVAILABLE.
        shadowOf(adapter).setEnabled(true)

        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val flutter = FlutterSide(controller.get())
        // Listening between create and resume catches the resumed state.
        val lifecycle = flutter.receive("flutter/lifecycle")
        controller.start().resume()
        println("Flutter was told: $lifecycle")

        println("grantConsent -> ${flutter.invoke(FlutterSide.PRIVACY, "grantConsent")}")
        // Runs the registration that consent sets off, so the token calls below can find their
        // tokens.
        shadowOf(Looper.getMainLooper()).idle()
        for (method in listOf("getXiaomiReId", "getOppoReId", "getVivoReId", "getHonorPushToken", "getHuaweiDeviceId")) {
            println("$method -> ${flutter.pigeon(method)}")
        }

        val events = flutter.receive(FlutterSide.SCAN_EVENTS)
        flutter.invoke(FlutterSide.SCAN_EVENTS, "listen")
        println("startScan -> ${flutter.invoke(FlutterSide.SCAN_METHOD, "startScan")}")
        // Defaults to the advertisement whose parsed fields the scan bridge test asserts.
        radioAdvertises(System.getProperty("advertisement", "0201060409485345" + "05FF3412AABB05160F1855000516F0FF0E1003030F18"))
        println("scan event -> ${events.lastOrNull()}")
        println("stopScan -> ${flutter.invoke(FlutterSide.SCAN_METHOD, "stopScan")}")

        controller.pause().stop().destroy()
    }
}
