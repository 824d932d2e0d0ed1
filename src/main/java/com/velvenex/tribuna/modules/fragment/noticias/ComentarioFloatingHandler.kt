package com.velvenex.tribuna.modules.fragment.noticias

/**
 * The news screen whose add-comment button the floating animation listeners show and hide.
 */
interface ComentarioFloatingHandler {
    val fragment: NewsFragment
}
