// Stand-in for DiscreteScrollView's ScaleTransformer (not served), a small working replacement: items
// shrink toward minScale as they leave the centre.
package com.yarolegovich.discretescrollview.transform

import android.view.View
import kotlin.math.abs
import kotlin.math.min

class ScaleTransformer private constructor(private val minScale: Float) {

    /**
     * position is the item's distance from the centre in item sizes.
     */
    internal fun transformItem(item: View, position: Float) {
        val scale = 1f - (1f - minScale) * min(1f, abs(position))
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 1f

        fun setMinScale(scale: Float) = apply { minScale = scale }

        fun build() = ScaleTransformer(minScale)
    }
}
