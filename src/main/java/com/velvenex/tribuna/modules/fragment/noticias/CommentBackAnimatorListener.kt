/*
 * Completes the closing of the comment panel after the slide started by BackCommentClickListener.
 * It sets the panel to GONE and posts a ScrollNews event on the default EventBus carrying the
 * fragment's scroll state.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.ObservableScrollView
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import org.greenrobot.eventbus.EventBus

class CommentBackAnimatorListener(private val listener: BackCommentClickListener) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        val content = listener.fragment.view!!.findViewById<ConstraintLayout>(R.id.contentComment)
        content.visibility = View.GONE
        // The second value is the maximum scroll offset, content height minus viewport height; for
        // example 3000 - 1200 = 1800. It is measured after the panel is gone.
        EventBus.getDefault().post(ScrollNews(listener.fragment.scrollY, (listener.fragment.view!!.findViewById<ObservableScrollView>(R.id.scrollView))
                .getChildAt(0)
                .height - listener.fragment.view!!.findViewById<ObservableScrollView>(R.id.scrollView)
                .height,true))
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}
