package com.velvenex.tribuna.customviews

/**
 * What an ObservableScrollView reports: each scroll change and the start and end of a touch.
 */
interface ObservableScrollViewCallbacks {
    fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean)

    fun onDownMotionEvent()

    fun onUpOrCancelMotionEvent(scrollState: ScrollState)
}
