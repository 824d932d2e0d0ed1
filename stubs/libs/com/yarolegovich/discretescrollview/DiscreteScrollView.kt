// Stand-in for yarolegovich's DiscreteScrollView (not served), a small working replacement: a
// RecyclerView carousel that snaps an item to its centre and reports every scroll to an item
// (scrollToPosition, smoothScrollToPosition, a drag or fling) with that item's holder and position.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlin.math.abs
import kotlin.math.max

enum class DSVOrientation(internal val value: Int) {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL)
}

class DiscreteScrollView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    interface ScrollStateChangeListener<T : ViewHolder?> {
        fun onScrollStart(currentItemHolder: T & Any, adapterPosition: Int)

        fun onScrollEnd(currentItemHolder: T & Any, adapterPosition: Int)

        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    private val listeners = mutableListOf<ScrollStateChangeListener<ViewHolder>>()
    private val snapHelper = LinearSnapHelper()
    private var offscreenItems = 0
    private var slideOnFling = false
    private var slideOnFlingThreshold = 0
    private var itemTransformer: ScaleTransformer? = null
    private var scrolling = false
    /** The item whose onScrollEnd waits for the next layout. */
    private var pendingEnd = NO_POSITION

    private val layout = object : LinearLayoutManager(context, HORIZONTAL, false) {
        override fun calculateExtraLayoutSpace(state: State, extraLayoutSpace: IntArray) {
            extraLayoutSpace.fill(offscreenItems * (getChildAt(0)?.let { itemSize(it) } ?: 0))
        }
    }

    var currentItem = 0
        private set

    var orientation = DSVOrientation.HORIZONTAL
        @JvmName("setOrientationProperty") set(value) {
            field = value
            layout.orientation = value.value
        }

    init {
        layoutManager = layout
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (scrollState != SCROLL_STATE_IDLE && !scrolling) {
                    scrolling = true
                    reportStart()
                } else if (scrollState == SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false
                    snapHelper.findSnapView(layout)?.let { endAt(getChildAdapterPosition(it)) }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                transformItems()
                val view = snapHelper.findSnapView(layout)
                if (scrolling && view != null) {
                    val newPosition = getChildAdapterPosition(view)
                    val current = getViewHolder(currentItem)
                    val scrollPosition = current?.let { -centreOffset(it.itemView) } ?: 0f
                    listeners.forEach {
                        it.onScroll(scrollPosition, currentItem, newPosition, current, getViewHolder(newPosition))
                    }
                }
            }
        })
    }

    fun setOrientation(orientation: DSVOrientation) {
        this.orientation = orientation
    }

    fun setOffscreenItems(items: Int) {
        offscreenItems = items
        requestLayout()
    }

    /**
     * A fling moves past the next item only when enabled and at least this fast; otherwise the
     * nearest item snaps in.
     */
    fun setSlideOnFling(slideOnFling: Boolean) {
        this.slideOnFling = slideOnFling
    }

    fun setSlideOnFlingThreshold(threshold: Int) {
        slideOnFlingThreshold = threshold
    }

    /**
     * Scrolls to an item jump here, so there is no transition to time.
     */
    fun setItemTransitionTimeMillis(millis: Int) {}

    fun setItemTransformer(transformer: ScaleTransformer) {
        itemTransformer = transformer
        transformItems()
    }

    fun <T : ViewHolder?> addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        @Suppress("UNCHECKED_CAST")
        listeners.add(listener as ScrollStateChangeListener<ViewHolder>)
    }

    fun getViewHolder(position: Int): ViewHolder? = findViewHolderForAdapterPosition(position)

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        currentItem = 0
        pendingEnd = NO_POSITION
    }

    override fun scrollToPosition(position: Int) {
        if (position == currentItem || position !in 0 until (adapter?.itemCount ?: 0)) return
        reportStart()
        layout.scrollToPositionWithOffset(position, getChildAt(0)?.let { (itemSize(this) - itemSize(it)) / 2 } ?: 0)
        endAt(position)
    }

    /**
     * Jumps at once, just as scrollToPosition does, with no animation, where the library scrolls
     * smoothly to the item.
     */
    override fun smoothScrollToPosition(position: Int) = scrollToPosition(position)

    /**
     * With slideOnFling off, or below the threshold, the fling is dropped and the nearest item
     * snaps in. The library instead moves on to the next item in the fling's direction.
     */
    override fun fling(velocityX: Int, velocityY: Int) =
            slideOnFling && max(abs(velocityX), abs(velocityY)) >= slideOnFlingThreshold && super.fling(velocityX, velocityY)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        transformItems()
        if (pendingEnd != NO_POSITION) post { reportEnd() }
    }

    private fun endAt(position: Int) {
        currentItem = position
        pendingEnd = position
        reportEnd()
    }

    private fun reportStart() {
        getViewHolder(currentItem)?.let { holder -> listeners.forEach { it.onScrollStart(holder, currentItem) } }
    }

    /**
     * Centres the item and calls onScrollEnd once its holder is laid out.
     */
    private fun reportEnd() {
        val position = pendingEnd
        val holder = (if (position == NO_POSITION) null else getViewHolder(position)) ?: return
        pendingEnd = NO_POSITION
        snapHelper.calculateDistanceToFinalSnap(layout, holder.itemView)?.let { scrollBy(it[0], it[1]) }
        listeners.forEach { it.onScrollEnd(holder, position) }
    }

    private fun transformItems() {
        val transformer = itemTransformer ?: return
        for (i in 0 until childCount) getChildAt(i).let { transformer.transformItem(it, centreOffset(it)) }
    }

    private fun itemSize(view: View) = if (orientation == DSVOrientation.HORIZONTAL) view.width else view.height

    /**
     * How far the item's centre is from the view's centre, in item sizes.
     */
    private fun centreOffset(item: View): Float {
        val size = itemSize(item)
        if (size == 0) return 0f
        val centre = if (orientation == DSVOrientation.HORIZONTAL) (item.left + item.right - width) / 2f
        else (item.top + item.bottom - height) / 2f
        return centre / size
    }
}
