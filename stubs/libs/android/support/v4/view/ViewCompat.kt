// Stand-in for the support library's ViewCompat (com.android.support:support-v4, not served), a small
// working replacement: the two static calls iconify 2.2.2's IconTextView makes, done by the framework.
package android.support.v4.view

import android.view.View

object ViewCompat {
    @JvmStatic
    fun postOnAnimation(view: View, action: Runnable) = view.postOnAnimation(action)

    @JvmStatic
    fun isAttachedToWindow(view: View) = view.isAttachedToWindow
}
