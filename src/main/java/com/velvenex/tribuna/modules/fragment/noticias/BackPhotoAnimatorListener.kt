/*
 * Sets the photo panel to GONE once the shrink started by BackPhotoClickListener ends. The other
 * callbacks do nothing.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.tribuna.R

class BackPhotoAnimatorListener(private val listener: BackPhotoClickListener) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        // The panel is looked up again at the end, and GONE takes it out of layout as well as out
        // of sight.
        val content = listener.fragment.view!!.findViewById<ConstraintLayout>(R.id.contentPhoto)
        content.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}
