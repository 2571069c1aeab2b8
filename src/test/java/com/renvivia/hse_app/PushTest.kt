/*
 * Checks which vendor push channel MainActivity registers for each brand, that nothing registers
 * before privacy consent, and how each vendor's token reaches the Pigeon calls. Tokens here follow
 * only from app keys and the package, so tests can recompute them or read them back from static
 * fields and ThirdPushManager's stored reports. Registrations are counted from the "register
 * <vendor> start" log lines.
 */
package com.renvivia.hse_app

import android.content.Context
import android.os.Looper
import com.alibaba.sdk.android.push.register.ThirdPushManager
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.aaid.HmsInstanceId
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the error envelope that a token call answers while its vendor has no token yet.
     */
    private val notInit = listOf("GET_TOKEN_ERROR", "not init", null)

    @Before
    fun clearVendorState() {
        // Tokens live in static fields and in HeytapPushManager, so each test clears them first.
        MyMiPushRecevicer.sReId = null
        MyHonorMsgService.sHonorPushToken = null
        HeytapPushManager.init(app, false)
    }

    /**
     * Brand and maker must be set before the activity starts, because registration follows them at
     * launch. With consent, launch stores flutter.isFirstOpen11121 as false in the
     * shared_preferences plugin's file, which the app takes as consent already given.
     */
    private fun launch(brand: String, manufacturer: String = brand, consent: Boolean = true): FlutterSide {
        ShadowBuild.setBrand(brand)
        ShadowBuild.setManufacturer(manufacturer)
        if (consent) {
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.isFirstOpen11121", false).commit()
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return FlutterSide(activity)
    }

    private fun registrations() = ShadowLog.getLogs().map { it.msg }.filter { it.matches(Regex("register \\w+ start")) }

    @Test
    fun consentGatesPushUntilGranted() {
        val flutter = launch("Xiaomi", consent = false)
        assertNull(MyMiPushRecevicer.sReId)
        // Without consent nothing registers, so the regid call answers not init.
        assertEquals(notInit, flutter.pigeon("getXiaomiReId"))

        assertEquals(listOf(true), flutter.invoke(FlutterSide.PRIVACY, "grantConsent"))
        shadowOf(Looper.getMainLooper()).idle()
        val regId = MyMiPushRecevicer.sReId
        assertNotNull(regId)
        assertEquals(listOf(regId), flutter.pigeon("getXiaomiReId"))

        // A second grant still answers true but registers nothing more, so there is one Xiaomi
        // start line in all.
        assertEquals(listOf(true), flutter.invoke(FlutterSide.PRIVACY, "grantConsent"))
        assertEquals(listOf("register xiaomi start"), registrations())
        assertNull(flutter.invoke(FlutterSide.PRIVACY, "revokeConsent"))
    }

    @Test
    fun storedConsentRegistersAtStart() {
        launch("Xiaomi")
        assertNotNull(MyMiPushRecevicer.sReId)
    }

    @Test
    fun eachRomRegistersItsVendorAndAnswersItsToken() {
        val honorToken = launch("HONOR").pigeon("getHonorPushToken")
        assertEquals(listOf(MyHonorMsgService.sHonorPushToken!!), honorToken)
        val oppoRegId = launch("OPPO").pigeon("getOppoReId")
        assertEquals(listOf(HeytapPushManager.getRegisterID()!!), oppoRegId)
        val vivoRegId = launch("vivo").pigeon("getVivoReId") as List<*>
        assertTrue((vivoRegId.single() as String).isNotEmpty())
        val huawei = launch("HUAWEI")
        // HmsInstanceId's token depends only on the app id, the scope and the package, so the
        // expected token is recomputed here. It matches only if the manifest's
        // com.huawei.hms.client.appid meta-data, less any appid= prefix, is YOUR_HUAWEI_APP_ID.
        val hmsToken = HmsInstanceId.getInstance(app).getToken("YOUR_HUAWEI_APP_ID", "HCM")
        assertEquals(hmsToken, ThirdPushManager.getReportedToken(app, "HW_TOKEN"))
        assertEquals(listOf(hmsToken), huawei.pigeon("getHuaweiDeviceId"))
        assertEquals(notInit, huawei.pigeon("getXiaomiReId"))

        ShadowLog.clear()
        launch("OnePlus")
        launch("samsung")
        launch("HONOR", manufacturer = "HUAWEI")
        // OnePlus registers OPPO and samsung registers nothing. A phone with the Honor brand and
        // the Huawei maker registers Huawei only.
        assertEquals(listOf("register oppo start", "register huawei start"), registrations())
    }

    @Test
    fun oppoRegisterResultReportsToken() {
        launch("OPPO")
        val regId = HeytapPushManager.getRegisterID()
        assertEquals(regId, ThirdPushManager.getReportedToken(app, "OPPO_TOKEN"))
        assertEquals("3.10.1", ThirdPushManager.getReportedVersion(app, "OPPO_TOKEN"))

        val callback = HeytapPushManager.getPushCallback()
        // A code 0 answer carrying other text leaves the reported token as it was; a failing code
        // then reports an empty token.
        callback.onRegister(0, "Invalid App Key", null, null)
        assertEquals(regId, ThirdPushManager.getReportedToken(app, "OPPO_TOKEN"))
        callback.onRegister(-1, regId, null, null)
        assertEquals("", ThirdPushManager.getReportedToken(app, "OPPO_TOKEN"))
    }

    @Test
    fun failedXiaomiRegisterKeepsTheRegId() {
        launch("Xiaomi")
        val regId = MyMiPushRecevicer.sReId!!
        // A register result with a nonzero code and a different argument leaves the regid as it
        // was.
        MyMiPushRecevicer().onReceiveRegisterResult(app, MiPushCommandMessage("register", listOf("other"), 70000001L))
        assertEquals(regId, MyMiPushRecevicer.sReId)
    }

    @Test
    fun vivoWithoutPushClientShowsToast() {
        // Without the app id meta-data, PushClient.getInstance gives null, so vivo setup shows a
        // toast and no regid ever exists.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.remove("com.vivo.push.app_id")
        val flutter = launch("vivo")
        assertEquals("vivo 推送初始化失败", ShadowToast.getTextOfLatestToast())
        assertEquals(notInit, flutter.pigeon("getVivoReId"))
    }

    @Test
    fun huaweiDeviceIdErrorIsReplied() {
        // With no meta-data at all, the Huawei id lookup fails, and the failure comes back as
        // GET_TOKEN_ERROR with a message.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = null
        val reply = launch("samsung").pigeon("getHuaweiDeviceId") as List<*>
        assertEquals("GET_TOKEN_ERROR", reply[0])
        assertNotNull(reply[1])
    }
}
