// Plain stand-in for Facebook's LikeView, a social service: a label that shows where the button goes.
package com.facebook.share.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class LikeView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    enum class ObjectType { PAGE }

    enum class AuxiliaryViewPosition { INLINE }

    var auxiliaryViewPosition = AuxiliaryViewPosition.INLINE

    init {
        text = "Me gusta"
    }

    // The page it likes is its content description.
    fun setObjectIdAndType(objectId: String?, objectType: ObjectType) {
        contentDescription = objectId
    }
}
