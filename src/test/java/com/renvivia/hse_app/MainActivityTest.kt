/*
 * Checks MainActivity's launch on a fresh Robolectric activity each time: channel replies, the
 * lifecycle message, the cleared badge and the window's visibility.
 */
package com.renvivia.hse_app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import me.leolin.shortcutbadger.ShortcutBadger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchSetsUpChannelsAndTellsFlutterResumed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val flutter = FlutterSide(controller.get())
        // Registered before start().resume(), so the only message seen is the resumed state.
        val lifecycle = flutter.receive("flutter/lifecycle")
        controller.start().resume()

        assertEquals(listOf("AppLifecycleState.resumed"), lifecycle)
        assertEquals(listOf(true), flutter.invoke(FlutterSide.PRIVACY, "grantConsent"))
        assertEquals(listOf(true), flutter.invoke(FlutterSide.SCAN_METHOD, "stopScan"))
        // listen succeeds with a null result, so the envelope holds a single null.
        assertEquals(listOf(null), flutter.invoke(FlutterSide.SCAN_EVENTS, "listen"))
        // With no Honor token known, the call answers the not-init error instead of a token.
        assertEquals(listOf("GET_TOKEN_ERROR", "not init", null), flutter.pigeon("getHonorPushToken"))
    }

    @Test
    fun resumeClearsTheBadge() {
        val app = RuntimeEnvironment.getApplication()
        // Clears ShortcutBadger's cached badger, so the next badge call looks for a launcher again
        // and finds the one registered below.
        ShortcutBadger::class.java.getDeclaredField("sShortcutBadger").apply { isAccessible = true }.set(null, null)
        val badgeUpdate = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        // A launcher that answers BADGE_COUNT_UPDATE lets ShortcutBadger clear the badge by
        // broadcast, which the test can read back.
        shadowOf(app.packageManager).addResolveInfoForIntent(badgeUpdate, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "launcher.Badges" }
            resolvePackageName = "launcher"
        })

        Robolectric.buildActivity(MainActivity::class.java).setup()

        val sent = shadowOf(app).broadcastIntents.last { it.action == badgeUpdate.action }
        // A count of 0 is the cleared badge; -1 would mean the extra is missing.
        assertEquals(0, sent.getIntExtra("badge_count", -1))
        assertEquals(app.packageName, sent.getStringExtra("badge_count_package_name"))
    }

    @Test
    fun stopHidesTheContentUntilItIsShownAgain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // Stopping hides the window's decor view, and restart plus resume shows it again.
        assertEquals(View.INVISIBLE, controller.get().window.decorView.visibility)
        controller.restart().resume()
        assertEquals(View.VISIBLE, controller.get().window.decorView.visibility)
    }
}
