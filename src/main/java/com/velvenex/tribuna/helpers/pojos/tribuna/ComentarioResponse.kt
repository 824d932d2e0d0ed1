package com.velvenex.tribuna.helpers.pojos.tribuna

class ComentarioResponse {
    /**
     * Reading comments before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var comments: List<Comentario>

    // True while the server has another page of comments.
    var nextPage: Boolean = false
}
