/*
 * Holds a static helper that runs code once, after a view's next layout.
 */
package com.velvenex.tribuna.customviews

import android.view.View
import android.view.ViewTreeObserver

class ScrollUtils {

    companion object {
        // Runs the runnable once, after the next layout of the view.
        fun addOnGlobalLayoutListener(view: View, runnable: Runnable) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before running, so a layout that the runnable triggers does not run
                    // it again.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    runnable.run()
                }
            })
        }
    }
}
