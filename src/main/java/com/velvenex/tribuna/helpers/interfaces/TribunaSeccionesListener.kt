/*
 * Receives the section list as a mutable list, or an error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.Secciones

interface TribunaSeccionesListener {
    fun seccionesOK(secciones: MutableList<Secciones>)
    fun seccionesKO(error: String)
}
