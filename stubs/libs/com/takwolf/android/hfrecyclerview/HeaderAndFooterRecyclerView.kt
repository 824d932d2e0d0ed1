// Stand-in for TakWolf's HeaderAndFooterRecyclerView (not served), a small working replacement: a
// RecyclerView whose adapter is wrapped so that the added footer views show after its items.
package com.takwolf.android.hfrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class HeaderAndFooterRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Only footers are kept here: this stub has no header views, unlike the library, which also
     * places added header views ahead of the items.
     */
    private val footers = mutableListOf<View>()

    fun addFooterView(view: View) {
        footers.add(view)
        adapter?.notifyDataSetChanged()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        @Suppress("UNCHECKED_CAST")
        super.setAdapter((adapter as Adapter<ViewHolder>?)?.let { Wrapper(it) })
    }

    private inner class Wrapper(private val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>() {

        private val observer = object : AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = inner.registerAdapterDataObserver(observer)

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = inner.unregisterAdapterDataObserver(observer)

        override fun getItemCount() = inner.itemCount + footers.size

        override fun getItemViewType(position: Int) =
                if (position < inner.itemCount) inner.getItemViewType(position) else FOOTER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType != FOOTER) return inner.onCreateViewHolder(parent, viewType)
            val frame = FrameLayout(parent.context)
            frame.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return object : ViewHolder(frame) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position < inner.itemCount) return inner.onBindViewHolder(holder, position)
            val frame = holder.itemView as FrameLayout
            val footer = footers[position - inner.itemCount]
            frame.removeAllViews()
            (footer.parent as? ViewGroup)?.removeView(footer)
            frame.addView(footer)
        }
    }

    companion object {
        private const val FOOTER = Int.MIN_VALUE
    }
}
