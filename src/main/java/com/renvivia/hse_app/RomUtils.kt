/*
 * Matches a vendor name, ignoring case, against Build.BRAND or Build.MANUFACTURER.
 */
package com.renvivia.hse_app

import android.os.Build

/**
 * 根据设备品牌和厂商判断 ROM，决定注册哪家厂商推送。
 */
object RomUtils {
    fun isHuawei(): Boolean = isRom("huawei")

    fun isHonor(): Boolean = isRom("honor")

    fun isXiaomi(): Boolean = isRom("xiaomi")

    fun isOppo(): Boolean = isRom("oppo")

    fun isOneplus(): Boolean = isRom("oneplus")

    fun isVivo(): Boolean = isRom("vivo")

    /**
     * Either field is enough, so a phone with brand HONOR and manufacturer HUAWEI makes both
     * isHonor and isHuawei true.
     */
    private fun isRom(name: String): Boolean =
        Build.BRAND.equals(name, ignoreCase = true) || Build.MANUFACTURER.equals(name, ignoreCase = true)
}
