/*
 * Results of loading the front page and the news of one section, both delivered as NewsPortada.
 */
package com.velvenex.tribuna.helpers.interfaces

import com.velvenex.tribuna.helpers.pojos.tribuna.NewsPortada

interface TribunaPortadaListener {
    fun portadaOK(noticias: NewsPortada)
    fun portadaKO(error: String)
    fun noticiasSeccionOK(noticias: NewsPortada)
    fun noticiasSeccionKO(error: String)
}
