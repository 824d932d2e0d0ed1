/*
 * Holds nested weather data as plain mutable objects and maps sky-state code strings to icon
 * drawables. A DatosMunicipio has an optional Prediccion listing Dia entries. Each Dia carries a
 * fecha string plus lists of EstadoCielo and Temperatura readings, and each reading is a pair of
 * value and periodo strings. The four nested types are inner classes, so creating one needs an
 * enclosing DatosMunicipio instance. getWeatherIconText reads none of this state and gets its
 * drawables through VelvenexGeneralHelper.getDrawable with the caller's Context.
 */
package com.velvenex.tribuna.helpers.pojos.aemet

import android.content.Context
import android.graphics.drawable.Drawable
import com.velvenex.tribuna.R
import com.velvenex.tribuna.utils.VelvenexGeneralHelper

/**
 * Both fields start null, so callers must check each one before walking into prediccion.dia.
 */
class DatosMunicipio {
    var nombre: String? = null
    var prediccion: Prediccion? = null

    /**
     * dia starts as an empty list, so an unfilled Prediccion yields zero days instead of a null.
     */
    inner class Prediccion {
        var dia: List<Dia> = mutableListOf()
    }

    /**
     * fecha stays raw text and is parsed nowhere here; both reading lists start empty rather than
     * null.
     */
    inner class Dia {
        var fecha: String? = null
        var estadoCielo: List<EstadoCielo> = mutableListOf()
        var temperatura: List<Temperatura> = mutableListOf()
    }

    /**
     * Mirrors EstadoCielo; value is a nullable string, so any numeric use requires parsing by the
     * reader.
     */
    inner class Temperatura {
        var value: String? = null
        var periodo: String? = null
    }

    inner class EstadoCielo {
        /**
         * Nullable String, the same type getWeatherIconText takes as its code.
         */
        var value: String? = null
        var periodo: String? = null
    }

    // A missing sky state shows the sunset icon; an unknown one has no icon.
    fun getWeatherIconText(idEstadoCielo: String?, ctx: Context): Drawable? = when (idEstadoCielo) {
        // Matching is exact string equality, so a code with extra spaces, or one not listed such
        // as "16", falls to else and yields null. Each code also appears with an "n" suffix. Only
        // 11, 12, 17, 43 and 71 switch to a night drawable with it: for example, "12" gives
        // partly_cloud and "12n" gives partly_cloud_night. Every other suffixed code reuses the
        // plain code's drawable.
        null -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.sunset)
        "11" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.clear_day)
        "12" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud)
        "13" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.cloudy)
        "14" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "15" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "17" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud)
        "23" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "24" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "25" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "33" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "34" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "35" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "43" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud)
        "44" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "45" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "51" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "52" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "53" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "61" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "62" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "63" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "71" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud)
        "72" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.cloudy)
        "73" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "11n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.clear_night)
        "12n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud_night)
        "13n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.cloudy)
        "14n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "15n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "17n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud_night)
        "23n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "24n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "25n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.lluvia_fuerte)
        "33n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "34n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "35n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.snow)
        "43n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud_night)
        "44n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "45n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        "51n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "52n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "53n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "61n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "62n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "63n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.thunderstorm)
        "71n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.partly_cloud_night)
        "72n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.cloudy)
        "73n" -> VelvenexGeneralHelper.getDrawable(ctx, R.drawable.rain)
        else -> null
    }
}
