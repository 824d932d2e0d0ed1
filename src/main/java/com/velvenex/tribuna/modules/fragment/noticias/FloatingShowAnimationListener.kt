/*
 * Makes the add-comment floating button visible as the show animation begins, so the button is
 * drawn while it animates. The fragment's isShowFloating flag is set only when the animation ends.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.view.View
import android.view.animation.Animation
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.tribuna.R

class FloatingShowAnimationListener(
    private val handler: ComentarioFloatingHandler,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        handler.fragment.requireView().findViewById<FloatingActionButton>(R.id.floatingAddComment).visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {
        handler.fragment.isShowFloating = true
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
