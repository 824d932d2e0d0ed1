// Plain stand-in for AdMob (play-services-ads), an ad service: no ads are fetched; an AdView is a
// grey box saying "Publicidad", of its AdSize once one is set.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context) {}

    fun setRequestConfiguration(configuration: RequestConfiguration) {}
}

class RequestConfiguration {
    class Builder {
        fun setTestDeviceIds(testDeviceIds: List<String>) = this

        fun build() = RequestConfiguration()
    }
}

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String) = this

        fun build() = AdRequest()
    }
}

/**
 * Width and height in dp.
 */
class AdSize(val width: Int, val height: Int) {
    companion object {
        val LARGE_BANNER = AdSize(320, 100)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    var adUnitId: String? = null

    var adSize: AdSize? = null
        set(value) {
            field = value
            requestLayout()
        }

    init {
        text = "Publicidad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * Here nothing is requested and nothing changes, unlike AdMob's AdView, whose loadAd fetches
     * an ad and shows it in the view.
     */
    fun loadAd(adRequest: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val density = resources.displayMetrics.density
            setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
        }
    }
}
