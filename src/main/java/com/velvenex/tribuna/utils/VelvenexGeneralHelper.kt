package com.velvenex.tribuna.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.velvenex.tribuna.Aplicacion

/**
 * Lecturas de recursos y de la pantalla.
 */
class VelvenexGeneralHelper {

    companion object {
        fun getColor(ctx: Context, @ColorRes id: Int): Int = ContextCompat.getColor(ctx, id)

        fun getDrawable(ctx: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(ctx, id)

        // Screen size in px; 0 without a context.
        fun getScreenHeight(ctx: Context?): Int = ctx?.resources?.displayMetrics?.heightPixels ?: 0

        fun getScreenWidth(ctx: Context?): Int = ctx?.resources?.displayMetrics?.widthPixels ?: 0

        // Without a context: null until Aplicacion.onCreate has ended.
        fun getString(@StringRes id: Int): String? = Aplicacion.mInstance?.getString(id)
    }
}
