/*
 * Click listener that dismisses its dialog, which must be non-null when clicked.
 */
package com.velvenex.tribuna

import android.view.View
import com.yarolegovich.lovelydialog.LovelyCustomDialog

class MostarDialogTextSizeDismissListener(private val dialog: LovelyCustomDialog?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog!!.dismiss()
    }

}
