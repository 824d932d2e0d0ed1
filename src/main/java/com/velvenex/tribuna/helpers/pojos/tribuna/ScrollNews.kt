/*
 * Records a scroll offset, its maximum and a visibility flag, all required by the only
 * constructor.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class ScrollNews {
    var maxScroll = 0
    var scrolly = 0
    var isVisible = true

    constructor(scrolly: Int, maxScroll: Int, isVisible: Boolean) {
        this.scrolly = scrolly
        this.maxScroll = maxScroll
        this.isVisible = isVisible
    }
}
