/*
 * Fragment base that holds the hosting Activity in act from onAttach until onDetach, so act is
 * null while detached.
 */
package com.velvenex.tribuna.modules.fragment

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    var act: Activity? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        if (ctx is Activity) {
            this.act = ctx
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.act = null
    }
}
