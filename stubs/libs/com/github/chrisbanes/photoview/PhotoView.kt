// Stand-in for chrisbanes' PhotoView (not served), a small working replacement: the app only sets its
// image, so a plain ImageView does that work.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
