package com.velvenex.tribuna.customviews

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView

/**
 * Footer of a list that asks for the next page when the list reaches its end. States: 1 loading,
 * 2 finished (nothing more to load), 3 endless (loads more at the end).
 */
class LoadMoreFooter(activity: Activity, recyclerView: HeaderAndFooterRecyclerView,
                     private val listener: OnLoadMoreListener) {

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var state = 3
    // Shown while a page loads
    private val progressBar = ProgressBar(activity)

    init {
        recyclerView.addFooterView(progressBar)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (state == 3 && !recyclerView.canScrollVertically(1)) {
                    setState(1)
                    listener.onLoadMore()
                }
            }
        })
        setState(state)
    }

    fun setState(state: Int) {
        this.state = state
        progressBar.visibility = if (state == 1) View.VISIBLE else View.GONE
    }
}
