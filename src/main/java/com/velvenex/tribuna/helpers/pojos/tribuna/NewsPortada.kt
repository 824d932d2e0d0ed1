/*
 * Holds a breakingnews item, read-only from outside, and a nullable News list.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class NewsPortada {
    var breakingnews: NewDestacada? = null
        private set
    var news: List<News>? = null
}
