/*
 * Reports a tap on a section menu entry by its position.
 */
package com.velvenex.tribuna.helpers.interfaces

interface OnClickSecMenu {
    fun onClickSeccion(position: Int)
}
