package com.velvenex.tribuna.helpers.pojos.aemet

/**
 * AEMET's reply envelope: estado 200 means datos holds the URL of the forecast, whose last path
 * segment is the code for getWeatherMunicipio.
 */
class TiempoHorario {
    var estado: Int = 0
    var datos: String? = null
}
