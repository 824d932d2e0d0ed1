// Stand-in for bilibili's MagicaSakura ThemeUtils (not served), a small working replacement: colour
// lookups go through the registered switchColor, so the chosen theme's colours apply.
package com.bilibili.magicasakura.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ThemeUtils {

    interface switchColor {
        fun replaceColorById(context: Context, colorId: Int): Int

        fun replaceColor(context: Context, originColor: Int): Int
    }

    private var switcher: switchColor? = null

    fun setSwitchColor(switchColor: switchColor) {
        switcher = switchColor
    }

    fun getColorById(context: Context, colorId: Int) =
            switcher?.replaceColorById(context, colorId) ?: ContextCompat.getColor(context, colorId)
}
