/*
 * Receives the INE town list, or an error text when loading fails.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.ine.Municipio

interface IneMunicipiosListener {
    fun municipiosOK(listMunicipios: List<Municipio>)
    fun municipiosKO(error: String)
}
