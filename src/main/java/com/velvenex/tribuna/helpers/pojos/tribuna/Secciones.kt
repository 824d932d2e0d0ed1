package com.velvenex.tribuna.helpers.pojos.tribuna

import com.google.gson.annotations.SerializedName

class Secciones {
    @SerializedName("root_seccion_id")
    var rootSeccionIdentifier: String? = null

    @SerializedName("seccion_id")
    var sectionId: Comentario.Id? = null

    var name: String? = null

    var position = 0

    /**
     * Prefers rootSeccionIdentifier, falls back to sectionId's oIdentifier, and returns null when
     * both are absent.
     */
    fun rootSectionId(): String? = if (rootSeccionIdentifier != null) rootSeccionIdentifier else sectionId?.oIdentifier
}
