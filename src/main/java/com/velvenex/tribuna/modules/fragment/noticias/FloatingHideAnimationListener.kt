/*
 * Hides the add-comment floating button only after its hide animation ends, by setting it to GONE.
 * It then clears the fragment's isShowFloating flag. Start and repeat do nothing.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.view.View
import android.view.animation.Animation
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.tribuna.R

class FloatingHideAnimationListener(
    private val handler: ComentarioFloatingHandler,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        handler.fragment.requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).visibility = View.GONE
        handler.fragment.isShowFloating = false
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
