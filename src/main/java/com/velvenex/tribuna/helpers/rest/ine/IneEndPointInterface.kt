/*
 * Retrofit declaration of one parameterless GET that returns the municipality list as JSON.
 */
package com.velvenex.tribuna.helpers.rest.ine

import com.velvenex.tribuna.helpers.pojos.ine.Municipio
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

interface IneEndPointInterface {

    @GET("ES/VALORES_VARIABLE/19")
    @Headers("Accept: application/json")
    fun getMunicipios( ) : Call<List<Municipio>>
}
