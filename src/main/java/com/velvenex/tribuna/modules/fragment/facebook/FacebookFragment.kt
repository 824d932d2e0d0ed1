/*
 * Builds a Facebook page screen from ConstantHelper values: a Like button bound to the page, a
 * header image, the page loaded in a WebView, and the page name. Views are looked up and filled in
 * onViewCreated, and onResume marks section 3 as current in the hosting MainActivity.
 */
package com.velvenex.tribuna.modules.fragment.facebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.facebook.share.widget.LikeView
import com.velvenex.tribuna.GlideApp
import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.helpers.ConstantHelper
import com.velvenex.tribuna.modules.fragment.BaseFragment

class FacebookFragment: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_facebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LikeView>(R.id.likebtnFacebook).setObjectIdAndType(ConstantHelper.facebookUrl(),
            LikeView.ObjectType.PAGE)
        requireView().findViewById<LikeView>(R.id.likebtnFacebook).auxiliaryViewPosition = LikeView.AuxiliaryViewPosition.INLINE

        // Glide loads the header image from a URL built from the page id and shows default_user if
        // loading fails; act!! throws if act is null at this point.
        GlideApp.with(act!!).load(ConstantHelper.getUrlImgFacebook(ConstantHelper.facebookId())).error(R.drawable.default_user).into(requireView().findViewById<ImageView>(R.id.imgFacebookCabecera))

        requireView().findViewById<WebView>(R.id.webFacebook).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.webFacebook).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webFacebook).loadUrl(ConstantHelper.facebookUrl())
        requireView().findViewById<TextView>(R.id.textNameFacebook).text = ConstantHelper.getFacebookName()
    }

    override fun onResume() {
        super.onResume()
        (act as? MainActivity)?.setCurrentSection(3)
    }
    companion object {
        fun newInstance(): FacebookFragment {
            val fragment = FacebookFragment()
            fragment.arguments =  Bundle()
            return fragment
        }
    }
}
