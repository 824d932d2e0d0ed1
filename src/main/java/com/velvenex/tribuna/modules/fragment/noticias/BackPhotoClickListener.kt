/*
 * Shrinks the photo panel vertically on a back click. BackPhotoAnimatorListener then sets it to
 * GONE when the animation finishes.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.tribuna.R

class BackPhotoClickListener(val fragment: NewsFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
            // Height goes from full to a fifth over 400 ms, and the panel is left at that scale
            // when it is hidden.
            val scaleAnimation = ObjectAnimator.ofFloat(fragment.view!!.findViewById<ConstraintLayout>(R.id.contentPhoto), "scaleY", 1F, 0.2f).apply {
                duration = 400
            }
            AnimatorSet().apply {
                play(scaleAnimation)
                addListener(BackPhotoAnimatorListener(this@BackPhotoClickListener))
                start()
            }
    }

}
