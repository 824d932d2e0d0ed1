/*
 * Results of loading one news item and, separately, its comments; each load reports success or an
 * error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.News

interface TribunaDetalleNewsListener {
    fun detalleNewsOK(noticia: News)
    fun detalleNewsKO(error: String)
    fun comentarioOK(comentarios: ComentarioResponse)
    fun comentarioKO(error: String)
}
