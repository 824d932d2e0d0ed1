/*
 * Results of loading one blog post and, separately, its comments; each load reports success or an
 * error text.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.Post

interface TribunaDetallePostListener {
    fun detallePostOK(post: Post)
    fun detallePostKO(error: String)
    fun comentarioOK(comentarios: ComentarioResponse)
    fun comentarioKO(error: String)
}
