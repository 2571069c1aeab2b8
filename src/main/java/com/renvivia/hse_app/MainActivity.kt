/*
 * Hosts the Flutter UI and connects it to native code. It attaches a BLE scanner bridge and a
 * privacy-consent method channel to the engine, registers itself as the HuaweiPushAPI handler, and
 * starts the vendor push SDKs. Push setup always goes through initNativePushIfNeeded, which is
 * reached from onStart once the Flutter-side preference shows consent, or from the channel's
 * grantConsent call; a flag limits it to one run per activity instance. A ROM check picks one
 * vendor's registration. The getter methods later return the resulting IDs to Flutter, failing
 * with GET_TOKEN_ERROR while an ID is still null.
 */
package com.renvivia.hse_app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.sdk.android.push.HonorRegister
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.ThirdPushManager
import com.alibaba.sdk.android.push.register.VivoRegister
import com.alibaba.sdk.android.push.utils.ThreadUtil
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.huawei.hms.aaid.HmsInstanceId
import com.taobao.accs.ACCSManager
import com.taobao.accs.utl.ALog
import com.vivo.push.PushClient
import com.vivo.push.listener.IPushQueryActionListener
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity: FlutterActivity(), HuaweiPushAPI {

    /**
     * Set in configureFlutterEngine and kept only so that onDestroy can dispose it.
     */
    private var rawBleScannerBridge: RawBleScannerBridge? = null

    /**
     * Guard for initNativePushIfNeeded. It is an instance field, so a recreated activity starts at
     * false and registers again.
     */
    private var nativePushInitialized = false
    /**
     * Filled asynchronously by the vivo getRegId callback. It stays null until that call succeeds,
     * and getVivoReId reports "not init" while it is null.
     */
    private var vivoReId: String? = null

    /**
     * 创建蓝牙扫描桥接和隐私授权通道，收到授权后再初始化原生推送。
     *
     * 参数:
     * flutterEngine: 当前 Flutter 引擎实例。
     *
     * 返回值:
     * 无返回值。
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        RawBleScannerBridge(this, flutterEngine.dartExecutor.binaryMessenger).also {
            rawBleScannerBridge = it
        }

        // Flutter calls grantConsent on this channel after the user accepts. Any other method name
        // gets notImplemented.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            PRIVACY_CHANNEL,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                PRIVACY_METHOD_GRANT_CONSENT -> {
                    // Starts push immediately instead of waiting for the next onStart. The init
                    // guard turns any later call into a log-only no-op, and the reply is true
                    // either way.
                    initNativePushIfNeeded()
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * 在页面进入前台时确认是否已经拿到隐私授权，再决定是否初始化原生推送 SDK。
     */
    override fun onStart() {
        super.onStart()
        // Content hidden by onStop is shown again when the activity returns to the foreground.
        window.decorView.visibility = View.VISIBLE
        logStart(
            "MainActivity.onStart enter brand=${Build.BRAND} " +
                "manufacturer=${Build.MANUFACTURER} model=${Build.MODEL} sdk=${Build.VERSION.SDK_INT}"
        )
        // Both engine calls use null-safe access, so nothing is signalled or registered while the
        // activity has no engine.
        this.flutterEngine?.lifecycleChannel?.appIsResumed()

        // run makes the DartExecutor the receiver, so setUp gets it as the binary messenger and
        // gets this@MainActivity as the API implementation. This registration repeats on every
        // onStart.
        this.flutterEngine?.dartExecutor?.run {
            logStart("MainActivity.onStart flutterEngine ready, setup HuaweiPushAPI")
            HuaweiPushAPI.setUp(this, this@MainActivity)
        }

        // Before consent, no vendor SDK and no ACCS key is touched; grantConsent from Flutter
        // triggers the init later.
        if (!hasPrivacyConsent()) {
            logPush("skip native push init before privacy consent")
            return
        }

        initNativePushIfNeeded()
    }

    /**
     * 读取 Flutter 侧已经持久化的隐私授权结果。
     *
     * 参数:
     * 无参数。
     *
     * 返回值:
     * 用户已同意隐私政策时返回 true，否则返回 false。
     */
    private fun hasPrivacyConsent(): Boolean {
        val preferences = getSharedPreferences(FLUTTER_SHARED_PREFS, MODE_PRIVATE)
        // Consent means the stored flag is false. A missing key defaults to true, so a fresh
        // install reads as no consent. For example, stored false returns true, while stored true
        // or absent returns false. The key and file name follow the shared_preferences plugin's
        // "flutter." prefix convention.
        return !preferences.getBoolean(PRIVACY_PREF_KEY, true)
    }

    /**
     * 按“只初始化一次”的原则启动原生推送 SDK。
     *
     * 参数:
     * 无参数。
     *
     * 返回值:
     * 无返回值。
     */
    private fun initNativePushIfNeeded() {
        if (nativePushInitialized) {
            logPush("native push already initialized")
            return
        }

        // Set before any registration work. A vendor call that throws, or the vivo early return,
        // therefore still counts as done, and no retry happens in this instance.
        nativePushInitialized = true
        // The ACCS app key is set on every device, before the vendor branch is chosen.
        ACCSManager.setAppKey(application, "YOUR_ACCS_APP_KEY", 0)
        logPush("ACCSManager.setAppKey finished")
        // Only the first matching branch runs, and Huawei is checked before Honor. OPPO and
        // OnePlus share the Heytap branch, and a device matching none gets only the ACCS key. Only
        // the Huawei and Xiaomi calls catch exceptions; a throw in the other branches reaches the
        // caller, either onStart or the channel handler.
        when {
            RomUtils.isHuawei() -> {
                logPush("register huawei start")
                try {
                    HuaWeiRegister.register(application)
                    logPush("register huawei end")
                } catch (e: Exception) {
                    Log.e(PUSH_TAG, "register huawei failed", e)
                }
            }
            RomUtils.isHonor() -> {
                logPush("register honor start")
                HonorRegister.register(application)
                logPush("register honor end")
            }
            RomUtils.isXiaomi() -> {
                logXiaomi("register xiaomi start")
                try {
                    val callbackResult = MiPushRegister.register(application, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
                    // The logged regId may still be null here, because MyMiPushRecevicer fills it
                    // only when the register result arrives.
                    logXiaomi("register xiaomi end result=$callbackResult currentRegId=${MyMiPushRecevicer.sReId}")
                } catch (e: Exception) {
                    Log.e(XIAOMI_TAG, "register xiaomi failed", e)
                }
            }
            RomUtils.isOppo() || RomUtils.isOneplus() -> {
                logPush("register oppo start")
                HeytapPushManager.init(application, false)
                HeytapPushManager.register(
                    application,
                    "YOUR_OPPO_APP_KEY",
                    "YOUR_OPPO_APP_SECRET",
                    object : ICallBackResultService {
                        override fun onRegister(code: Int, regid: String?, extra1: String?, extra2: String?) {
                            ALog.i("MPS:OPush", "onRegister code=$code regid=$regid extra1=$extra1 extra2=$extra2")
                            // A null regid becomes "", so the checks below always run on a string.
                            val resolvedRegId = regid ?: ""
                            // On code 0, the regid is reported only when it is non-blank and
                            // contains none of the listed error texts. Any other code reports an
                            // empty token. For example, code 0 with a regid containing "Missing
                            // App Key" is only logged as invalid, while code 1 reports "".
                            if (code == 0) {
                                if (resolvedRegId.isNotBlank() &&
                                    !resolvedRegId.contains("APP Not prepared") &&
                                    !resolvedRegId.contains("Invalid App Key") &&
                                    !resolvedRegId.contains("deviceID is invalid") &&
                                    !resolvedRegId.contains("Missing App Key")
                                ) {
                                    // Hands the token to the Aliyun push layer under the OPPO
                                    // keyword, together with the version constant.
                                    ThirdPushManager.reportToken(
                                        application,
                                        ThirdPushManager.ThirdPushReportKeyword.OPPO.thirdTokenKeyword,
                                        resolvedRegId,
                                        ALIYUN_THIRD_PUSH_VERSION,
                                    )
                                } else {
                                    ALog.i("MPS:OPush", "OPPO token is invalid")
                                }
                            } else {
                                ThirdPushManager.reportToken(
                                    application,
                                    ThirdPushManager.ThirdPushReportKeyword.OPPO.thirdTokenKeyword,
                                    "",
                                    ALIYUN_THIRD_PUSH_VERSION,
                                )
                            }
                        }

                        override fun onUnRegister(code: Int, extra1: String?, extra2: String?) {
                            ALog.e("MPS:OPush", "onUnRegister code=$code extra1=$extra1 extra2=$extra2")
                        }

                        override fun onError(code: Int, errorMsg: String?, extra1: String?, extra2: String?) {
                            ALog.e("MPS:OPush", "onError code=$code msg=$errorMsg extra1=$extra1 extra2=$extra2")
                        }

                        override fun onSetPushTime(code: Int, pushTime: String?) {
                            ALog.i("MPS:OPush", "onSetPushTime code=$code pushTime is $pushTime")
                        }

                        override fun onGetPushStatus(code: Int, status: Int) {
                            ALog.i("MPS:OPush", "onGetPushStatus code=$code status=$status")
                        }

                        override fun onGetNotificationStatus(code: Int, status: Int) {
                            ALog.i("MPS:OPush", "onGetNotificationStatus code=$code status=$status")
                        }
                    }
                )
            }
            RomUtils.isVivo() -> {
                logPush("register vivo start")
                VivoRegister.register(application)
                // On null, this shows a toast and leaves initNativePushIfNeeded. The flag is
                // already true, so this instance will not try again.
                if (PushClient.getInstance(application) == null) {
                    logPush("register vivo failed: PushClient.getInstance returned null")
                    Toast.makeText(this, "vivo 推送初始化失败", Toast.LENGTH_SHORT).show()
                    return
                }
                // Asynchronous: vivoReId stays null until onSuccess runs, and onFail leaves it
                // unchanged.
                PushClient.getInstance(application).getRegId(object : IPushQueryActionListener {
                    override fun onSuccess(regid: String?) {
                        logPush("register vivo success regid=$regid")
                        vivoReId = regid
                    }

                    override fun onFail(errorCode: Int?) {
                        logPush("register vivo failed errCode=$errorCode")
                    }
                })
            }
        }
    }

    /**
     * 记录 Activity 创建的最小调试日志。
     *
     * 参数:
     * savedInstanceState: 恢复现场数据。
     *
     * 返回值:
     * 无返回值。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logStart("MainActivity.onCreate enter savedInstanceState=${savedInstanceState != null}")
    }

    /**
     * 记录启动链路日志。
     *
     * 参数:
     * message: 日志内容。
     *
     * 返回值:
     * 无返回值。
     */
    private fun logStart(message: String) {
        Log.i(START_TAG, message)
    }

    /**
     * 记录推送相关日志。
     *
     * 参数:
     * message: 日志内容。
     *
     * 返回值:
     * 无返回值。
     */
    private fun logPush(message: String) {
        Log.i(PUSH_TAG, message)
    }

    /**
     * 记录小米推送专项日志。
     *
     * 参数:
     * message: 日志内容。
     *
     * 返回值:
     * 无返回值。
     */
    private fun logXiaomi(message: String) {
        Log.i(XIAOMI_TAG, message)
    }

    /**
     * 读取小米推送的注册 ID。
     *
     * 参数:
     * callback: Flutter 回调函数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun getXiaomiReId(callback: (Result<String>) -> Unit) {
        // Reads the static ID written by MyMiPushRecevicer. Null gives a "not init" failure; the
        // ?: "" below only satisfies the non-null Result type.
        logXiaomi("getXiaomiReId called currentRegId=${MyMiPushRecevicer.sReId}")
        if (MyMiPushRecevicer.sReId == null) {
            callback(Result.failure(FlutterError("GET_TOKEN_ERROR", "not init")))
        } else {
            callback(Result.success(MyMiPushRecevicer.sReId ?: ""))
        }
    }

    /**
     * 读取 OPPO 推送的注册 ID。
     *
     * 参数:
     * callback: Flutter 回调函数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun getOppoReId(callback: (Result<String>) -> Unit) {
        Log.e("MPS:", "getOppoReId ${HeytapPushManager.getRegisterID()}")
        // The ID is read from HeytapPushManager on each request rather than cached, with up to
        // three calls per invocation.
        if (HeytapPushManager.getRegisterID() == null) {
            callback(Result.failure(FlutterError("GET_TOKEN_ERROR", "not init")))
        } else {
            callback(Result.success(HeytapPushManager.getRegisterID()))
        }
    }

    /**
     * 读取 vivo 推送的注册 ID。
     *
     * 参数:
     * callback: Flutter 回调函数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun getVivoReId(callback: (Result<String>) -> Unit) {
        Log.e("MPS:", "getVivoReId $vivoReId")
        // Returns whatever the vivo getRegId callback stored; before that callback succeeds, the
        // result is "not init".
        if (vivoReId == null) {
            callback(Result.failure(FlutterError("GET_TOKEN_ERROR", "not init")))
        } else {
            callback(Result.success(vivoReId ?: ""))
        }
    }

    /**
     * 读取 Honor 推送 token。
     *
     * 参数:
     * callback: Flutter 回调函数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun getHonorPushToken(callback: (Result<String>) -> Unit) {
        Log.e("getHonorPushToken", "getHonorPushToken${MyHonorMsgService.sHonorPushToken}")
        // The token is written by MyHonorMsgService.onNewToken, so the result is "not init" until
        // Honor delivers a token.
        if (MyHonorMsgService.sHonorPushToken == null) {
            callback(Result.failure(FlutterError("GET_TOKEN_ERROR", "not init")))
        } else {
            callback(Result.success(MyHonorMsgService.sHonorPushToken ?: ""))
        }
    }

    /**
     * 获取华为推送设备 token。
     *
     * 参数:
     * callback: Flutter 回调函数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun getHuaweiDeviceId(callback: (Result<String>) -> Unit) {
        // Runs on the push SDK's executor, so callback is invoked on that executor's thread rather
        // than the caller's.
        ThreadUtil.getExecutor().execute {
            try {
                val applicationInfo: ApplicationInfo = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // Reads the appid meta-data and strips any "appid=" prefix; for example,
                // "appid=12345" becomes "12345", and an absent or empty value becomes "". A
                // missing metaData bundle throws, and the catch below handles it.
                val appId = applicationInfo.metaData.getString("com.huawei.hms.client.appid")
                    ?.let { if (TextUtils.isEmpty(it)) "" else it.replace("appid=", "") } ?: ""

                // An empty appId uses the no-argument token call; otherwise the token is requested
                // for that appId with scope "HCM". A null token throws at !! and becomes a
                // failure.
                val token = if (TextUtils.isEmpty(appId)) {
                    HmsInstanceId.getInstance(context).token!!
                } else {
                    HmsInstanceId.getInstance(context).getToken(appId, "HCM")!!
                }
                callback(Result.success(token))
            } catch (e: Throwable) {
                // Any Throwable becomes GET_TOKEN_ERROR carrying its message, which may be null.
                callback(Result.failure(FlutterError("GET_TOKEN_ERROR", e.message)))
            }
        }
    }

    /**
     * 未授予读取图片权限时发起权限申请。
     */
    private fun checkP (context : Context){
        // Requests READ_MEDIA_IMAGES with request code 1 only when it is not granted. The cast
        // throws if context is not an Activity.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES),
                1
            )
        }
    }

    /**
     * 回到前台时清除桌面角标。
     */
    override fun onResume() {
        super.onResume()
        // Clears every badge through BadgerManger each time the activity resumes.
        BadgerManger.badgerRemoveAll(context)
    }

    /**
     * 在后台线程获取华为推送 token；失败时向推送服务上报空 token。
     */
    private  fun getHuaweiToken(context: Context) {
        // Derives appId the same way as getHuaweiDeviceId, but the token here is only logged. On
        // any failure, an empty Huawei token is reported to ThirdPushManager instead.
        ThreadUtil.getExecutor().execute {

            try {
                val applicationInfo: ApplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                val appId: String
                val appIdMate = applicationInfo.metaData.getString("com.huawei.hms.client.appid")
                appId = if (!TextUtils.isEmpty(appIdMate)) {
                    appIdMate!!.replace("appid=", "")
                } else {
                    ""
                }
                val token: String = if (TextUtils.isEmpty(appId)) {
                    HmsInstanceId.getInstance(context).getToken()!!
                } else {
                    HmsInstanceId.getInstance(context).getToken(appId, "HCM")!!
                }
                ALog.i(
                    "MPS:HuaWeiRegister",
                    "onToken",
                    "appId", appId,
                    "token", token
                )
            } catch (e: Throwable) {
                // An ApiException is logged with its status code; any other Throwable is logged
                // with its message.
                if (e is com.huawei.hms.common.ApiException) {
                    ALog.e(
                        "MPS:HuaWeiRegister",
                        "getToken failed. " + e.statusCode,
                        e
                    )
                } else {
                    ALog.e(
                        "MPS:HuaWeiRegister",
                        "getToken failed. " + e.message,
                        e
                    )
                }
                // A failure of the empty-token report is caught and printed, so the executor task
                // ends without throwing.
                try {
                    ThirdPushManager.reportToken(
                        context,
                        ThirdPushManager.ThirdPushReportKeyword.HUAWEI.thirdTokenKeyword,
                        "",
                        ALIYUN_THIRD_PUSH_VERSION
                    )
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * 进入后台时隐藏页面内容。
     */
    override fun onStop() {
        super.onStop()
        // Set after super.onStop; the view stays hidden until onStart makes it VISIBLE again.
        window.decorView.visibility= View.INVISIBLE
    }

    /**
     * 在 Activity 销毁时释放蓝牙扫描桥接持有的资源。
     *
     * 参数:
     * 无参数。
     *
     * 返回值:
     * 无返回值。
     */
    override fun onDestroy() {
        // Disposes the bridge before super.onDestroy. Clearing the field means it cannot be
        // disposed twice through this reference.
        rawBleScannerBridge?.dispose()
        rawBleScannerBridge = null
        super.onDestroy()
    }

    companion object {
        private const val START_TAG = "HSE_START"
        private const val PUSH_TAG = "HSE_PUSH"
        private const val XIAOMI_TAG = "HSE_XIAOMI"
        private const val FLUTTER_SHARED_PREFS = "FlutterSharedPreferences"
        /**
         * Read by hasPrivacyConsent from FLUTTER_SHARED_PREFS.
         */
        private const val PRIVACY_PREF_KEY = "flutter.isFirstOpen11121"
        /**
         * Must match the channel name used on the Dart side, or grantConsent never arrives.
         */
        private const val PRIVACY_CHANNEL = "com.renvivia.hse_app/privacy_consent"
        private const val PRIVACY_METHOD_GRANT_CONSENT = "grantConsent"
        /**
         * Passed as the version argument to every ThirdPushManager.reportToken call in this class.
         */
        private const val ALIYUN_THIRD_PUSH_VERSION = "3.10.1"
    }
}
