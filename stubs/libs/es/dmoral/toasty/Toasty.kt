// Stand-in for Toasty (not served), a small working replacement: a plain Toast, tinted
// green, red or orange where the system still lets a toast have its own view.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.widget.Toast

object Toasty {
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
            toast(context, message, duration, Color.rgb(56, 142, 60))

    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
            toast(context, message, duration, Color.rgb(211, 47, 47))

    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
            toast(context, message, duration, Color.rgb(245, 124, 0))

    @Suppress("DEPRECATION")
    private fun toast(context: Context, message: CharSequence, duration: Int, color: Int): Toast {
        val toast = Toast.makeText(context, message, duration)
        toast.view?.background?.mutate()?.setTint(color)
        return toast
    }
}
