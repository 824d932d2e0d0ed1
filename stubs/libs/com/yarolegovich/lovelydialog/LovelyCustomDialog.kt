// Stand-in for yarolegovich's LovelyDialog (not served), a small working replacement: a Dialog with a
// coloured top band holding an icon, above the given view.
package com.yarolegovich.lovelydialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

class LovelyCustomDialog(private val context: Context) {

    private val dialog = Dialog(context)
    private val top = FrameLayout(context)
    private val icon = ImageView(context)
    private val content = FrameLayout(context)

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        icon.setPadding(padding, padding, padding, padding)
        top.addView(icon, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(top)
        root.addView(content)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
    }

    fun setView(view: View) = apply {
        content.removeAllViews()
        content.addView(view)
    }

    fun setTopColorRes(colorRes: Int) = apply { top.setBackgroundColor(ContextCompat.getColor(context, colorRes)) }

    fun setIcon(iconRes: Int) = apply { icon.setImageResource(iconRes) }

    /**
     * Sets the click listener of the view with this id inside the given view.
     */
    fun setListener(viewId: Int, listener: View.OnClickListener) = apply {
        content.findViewById<View>(viewId)!!.setOnClickListener(listener)
    }

    fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

    fun show(): Dialog {
        dialog.show()
        return dialog
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
