/*
 * Reports a tap on a section by its id rather than its position.
 */
package com.velvenex.tribuna.helpers.interfaces

interface TribunaSeccionListener {
    fun onClickSeccion(idSeccion: String)
}
