/*
 * Toggles the add-comment floating button from the comment list's scroll states. At the list's
 * bottom, coming to rest shrinks the button away, and starting a drag grows it back. The
 * fragment's isShowFloating flag decides which of the two may run. Each animation's listener
 * receives this object as its ComentarioFloatingHandler.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.pojos.tribuna.ComentarioResponse

class CommentScrollListener(
        override val fragment: NewsFragment, private val comentarios: ComentarioResponse
) : RecyclerView.OnScrollListener(), ComentarioFloatingHandler {
    // Scales the add-comment button out or in once the list has reached its bottom
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // With an empty comentarioList, every scroll state is ignored.
        if (fragment.comentarioList.isEmpty())return
        // canScrollVertically(1) is false when the list cannot move any further down, which means
        // it is at its bottom.
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (fragment.isShowFloating) {
                val animation = ScaleAnimation(1f, 0f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f)
                // fillAfter keeps the button at scale 0 after the 500 ms shrink instead of
                // snapping back.
                animation.fillAfter = true
                animation.duration = 500
                animation.setAnimationListener(FloatingHideAnimationListener(this))

                fragment.view!!.findViewById<FloatingActionButton>(R.id.floatingAddComment).startAnimation(animation)
            }
        }else if(!recyclerView.canScrollVertically(1)){
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (!fragment.isShowFloating){
                    val animation = ScaleAnimation(0f, 1f, 0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    animation.fillAfter = true
                    animation.duration = 1000
                    animation.setAnimationListener(FloatingShowAnimationListener(this))
                    fragment.view!!.findViewById<FloatingActionButton>(R.id.floatingAddComment).startAnimation(animation)
                }
            }
        }
    }

}
