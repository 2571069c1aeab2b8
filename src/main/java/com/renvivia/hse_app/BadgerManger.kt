/*
 * Wraps ShortcutBadger so that a caller can clear the app icon's badge count with only a Context.
 */
package com.renvivia.hse_app

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * 桌面角标管理。
 */
object BadgerManger {
    /**
     * 清除桌面角标；不支持角标的桌面上什么也不做。
     */
    fun badgerRemoveAll(context: Context) {
        ShortcutBadger.removeCount(context)
    }
}
