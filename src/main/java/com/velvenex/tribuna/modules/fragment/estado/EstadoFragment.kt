/*
 * Shows a fixed web page in the fragment's WebView and marks section 2 as current in the hosting
 * MainActivity whenever the fragment resumes. The layout is inflated in onCreateView and only
 * configured in onViewCreated, where requireView() can return it.
 */
package com.velvenex.tribuna.modules.fragment.estado

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.velvenex.tribuna.MainActivity
import com.velvenex.tribuna.R
import com.velvenex.tribuna.modules.fragment.BaseFragment

class EstadoFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_estado, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a WebViewClient set, links open inside this WebView rather than in an external
        // browser; it is set before loadUrl so the first load is handled the same way.
        requireView().findViewById<WebView>(R.id.webViewEstado).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.webViewEstado).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webViewEstado).loadUrl("https://twitter.com/SampleNewsAccount")
    }

    override fun onResume() {
        (act as? MainActivity)?.setCurrentSection(2)
        super.onResume()
    }
    companion object {
        fun newInstance(): EstadoFragment {
            val fragment = EstadoFragment()
            fragment.arguments =  Bundle()
            return fragment
        }
    }


}
