/*
 * Shows a medium-rectangle AdMob banner. The layout is inflated first; once the view exists, a new
 * AdView is configured, asked to load and added to the contentAdModFull container.
 */
package com.velvenex.tribuna.modules.fragment.noticias

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.velvenex.tribuna.R
import com.velvenex.tribuna.modules.fragment.BaseFragment

class AdMobFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admob, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // act is copied to a local so the null check holds inside let; when it is null, no ad is
        // built or added.
        val act = this.act
        act?.let {
            val adView = AdView(act)
            // Size and unit id are set before loadAd, because the SDK needs both in place when the
            // request is made.
            adView.adSize = AdSize.MEDIUM_RECTANGLE
            adView.adUnitId = getString(R.string.banner_ad_unit_id)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            requireView().findViewById<RelativeLayout>(R.id.contentAdModFull).addView(adView)
        }
    }

    companion object {

        /**
         * Values are stored under the keys "position" and "isNews" so they are kept across
         * fragment recreation.
         */
        fun newInstance(position: Int, isNews: Boolean): AdMobFragment {
            val fragment = AdMobFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putBoolean("isNews", isNews)
            fragment.arguments = args
            return fragment
        }
    }
}
