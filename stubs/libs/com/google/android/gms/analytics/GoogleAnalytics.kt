// Plain stand-in for Google Analytics (play-services-analytics): its implementation,
// play-services-analytics-impl, is not served on Maven Central. An analytics service: it hands out
// trackers and sends nothing.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor() {

    fun newTracker(configResId: Int): Tracker = Tracker()

    companion object {
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}

class Tracker
