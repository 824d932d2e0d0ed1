/*
 * Slides the comment panel off to the right on a back click, then CommentBackAnimatorListener
 * hides it and posts the scroll state.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R

class BackCommentClickListener(val fragment: NewsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.act as? MainActivity ?: return
        // The panel moves from 0 to the display width over 500 ms, ending fully off screen.
        // Nothing runs if act is not a MainActivity.
        ObjectAnimator.ofFloat(fragment.view!!.findViewById<ConstraintLayout>(R.id.contentComment), "translationX", 0f, activity.widthDisplay().toFloat()).apply {
            duration = 500
            addListener(CommentBackAnimatorListener(this@BackCommentClickListener))
            start()
        }

    }
}
