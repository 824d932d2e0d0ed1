/*
 * Slides the comment panel in from the right when clicked. It animates the panel's translationX
 * over 500 ms, starting from MainActivity.widthDisplay() and ending at 0. As the animation starts,
 * it posts a ScrollNews event on the default EventBus with the fragment's scroll position, and
 * then makes the panel visible. If the fragment's act is not a MainActivity, the click does
 * nothing.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.customviews.ObservableScrollView
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse
import com.velvenex.tribuna.helpers.pojos.tribuna.ScrollNews
import org.greenrobot.eventbus.EventBus

internal class ComentarioClickHandler(
    private val fragment: NewsFragment,
    private val comentarios: ComentarioResponse
) : View.OnClickListener {

    override fun onClick(view: View?) {

        (fragment.act as? MainActivity)?.let {

            // The panel begins offset by the widthDisplay() value and ends at 0, which is its
            // laid-out position.
            ObjectAnimator.ofFloat(
                fragment.requireView().findViewById<ConstraintLayout>(R.id.contentComment),
                "translationX",
                it.widthDisplay().toFloat(),
                0F
            ).apply {
                duration = 500L
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        // The second value is the greatest possible scroll offset: the scroll
                        // content's height minus the scroll view's height. For example, 3000 −
                        // 1800 = 1200.
                        EventBus.getDefault().post(
                            ScrollNews(
                                fragment.scrollY,
                                fragment.requireView().findViewById<ObservableScrollView>(R.id.scrollView).getChildAt(0).height -
                                    fragment.requireView().findViewById<ObservableScrollView>(R.id.scrollView).height,
                                false
                            )
                        )
                        // The panel is shown only once the animator starts, which is when it sits
                        // at its off-screen starting offset.
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.contentComment).visibility = View.VISIBLE
                    }

                })
            }.start()
        }
    }
}
