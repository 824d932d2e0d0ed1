package com.velvenex.tribuna.utils

import android.content.Context
import com.velvenex.tribuna.R

/**
 * Colour of the chosen header, which Aplicacion turns into the theme of the views.
 */
class ThemeHelper {

    companion object {
        // By header id, from 1; the headers after these keep the default colours.
        private val colores = intArrayOf(R.color.colorSalamanca, R.color.colorAvila,
                R.color.colorValladolid, R.color.colorPalencia, R.color.colorSegovia,
                R.color.colorLeon, R.color.colorBurgos, R.color.colorSoria, R.color.colorZamora,
                R.color.colorNetflix, R.color.colorHBO, R.color.colorPrimeVideo)

        // Colour resource of the header in the "cabecera" preference, or 0 when it has none.
        fun getTheme(ctx: Context): Int = colores.getOrElse(ctx.getSharedPreferences(ctx.packageName,
                Context.MODE_PRIVATE).getInt("cabecera", 0) - 1) { 0 }

        fun isDefaultTheme(ctx: Context): Boolean = getTheme(ctx) == 0
    }
}
