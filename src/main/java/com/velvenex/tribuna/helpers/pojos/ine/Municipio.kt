package com.velvenex.tribuna.helpers.pojos.ine

import com.google.gson.annotations.SerializedName

class Municipio {
    @SerializedName("Nombre")
    var name: String? = null

    /**
     * INE code of the town, which AEMET uses as its municipality code.
     */
    @SerializedName("Codigo")
    var codigo: String? = null
}
