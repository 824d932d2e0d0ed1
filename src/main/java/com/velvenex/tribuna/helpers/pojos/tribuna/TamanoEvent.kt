/*
 * Wraps one mutable integer, idTamano, supplied through the primary constructor.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class TamanoEvent(var idTamano: Int)
