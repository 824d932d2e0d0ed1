package com.velvenex.tribuna.helpers.pojos

/**
 * A regional header: its site id and the drawable shown for it. Built locally, not from JSON.
 */
class Cabeceras(var id: Int, var image: Int)
