/*
 * Carries one mutable Int, seccion, set through its only constructor.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class ClickSeccion(var seccion: Int)
