/*
 * Callbacks for the two AEMET steps, the forecast envelope and then the municipality data, each
 * with a success and an error path.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.aemet.DatosMunicipio
import com.velvenex.tribuna.helpers.pojos.aemet.TiempoHorario

interface AemetWeatherListener {
    fun weatherOK(tiempo: TiempoHorario)
    fun weatherKO(error: String)
    fun weatherMunicipioOK(datos: DatosMunicipio)
    fun weatherMunicipioKO(error: String)
}
