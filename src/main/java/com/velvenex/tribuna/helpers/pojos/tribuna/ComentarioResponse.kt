package com.velvenex.tribuna.helpers.pojos.tribuna

class ComentarioResponse {
    /**
     * Reading comments before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var comments: List<Comentario>
}
