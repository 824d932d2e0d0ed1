/*
 * Retrofit declarations for two JSON GETs: the hourly forecast for a municipality code, with the
 * key sent in an api_key header, and a lookup that returns a list of municipality data for a code.
 */
package com.velvenex.tribuna.helpers.rest.aemet

import com.velvenex.tribuna.helpers.pojos.aemet.DatosMunicipio
import com.velvenex.tribuna.helpers.pojos.aemet.TiempoHorario
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface AemetEndPointInterface {

    /**
     * The code is substituted into the path; Retrofit URL-encodes path values by default.
     */
    @GET("api/prediccion/especifica/municipio/horaria/{codMunicipio}")
    @Headers("Accept: application/json")
    fun getWeather(@Header("api_key") apiKey: String,
                   @Path("codMunicipio") codigo: String): Call<TiempoHorario>

    @GET("sh/{codMunicipio}")
    @Headers("Accept: application/json")
    fun getDatosMunicipio( @Path("codMunicipio") codigo : String ) : Call<List<DatosMunicipio>>

}
