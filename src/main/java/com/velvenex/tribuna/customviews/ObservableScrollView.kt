/*
 * A ScrollView that tells its callbacks each new scroll offset, whether it is the first change
 * since a finger went down, and whether a finger is still down. On lift or cancel it reports the
 * direction of the latest change.
 */
package com.velvenex.tribuna.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * ScrollView that reports its scroll and touches to an ObservableScrollViewCallbacks.
 */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ScrollView(context, attrs) {

    private var callbacks: ObservableScrollViewCallbacks? = null
    // The group that holds this view's touches: the screen's root layout.
    private var touchInterceptionViewGroup: ViewGroup? = null
    /**
     * The previous top offset; the next one is compared with it to pick the direction.
     */
    private var prevScrollY = 0
    private var scrollState = ScrollState.STOP
    /**
     * Set on ACTION_DOWN and cleared after the next report, so only one report per touch gets
     * true.
     */
    private var firstScroll = false
    private var dragging = false

    fun setScrollViewCallbacks(callbacks: ObservableScrollViewCallbacks) {
        this.callbacks = callbacks
    }

    fun setTouchInterceptionViewGroup(viewGroup: ViewGroup) {
        touchInterceptionViewGroup = viewGroup
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollState = if (t < prevScrollY) ScrollState.UP else if (t > prevScrollY) ScrollState.DOWN else ScrollState.STOP
        callbacks?.onScrollChanged(t, firstScroll, dragging)
        firstScroll = false
        prevScrollY = t
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstScroll = true
                dragging = true
                callbacks?.onDownMotionEvent()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                callbacks?.onUpOrCancelMotionEvent(scrollState)
            }
        }
        // Touch state is recorded before super, so the scroll changes this touch causes see it
        // already.
        return super.dispatchTouchEvent(ev)
    }
}
