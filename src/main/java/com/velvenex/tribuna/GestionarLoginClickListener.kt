/*
 * On click, hides the activity's login modal and starts Twitter authorization, with
 * GestionarLoginCallback receiving the result. mTwitterAuthClient must already be set.
 */
package com.velvenex.tribuna

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class GestionarLoginClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val containerLyt = activity.findViewById<ConstraintLayout>(R.id.contentLoginModal)
        containerLyt.visibility = View.GONE

        activity.mTwitterAuthClient!!.authorize(activity, GestionarLoginCallback(activity))
    }
}
