/*
 * Shows a web page whose toolbar title and URL are read from the arguments that newInstance
 * writes.
 */
package com.syratia.app.ui.common

import android.os.Bundle
import android.webkit.WebView

import com.syratia.app.ui.base.BaseWebViewFragment

open class CommonWebViewFragment : BaseWebViewFragment() {

    override fun getToolbarTitle(): String? {
        // Expects the bundle set by newInstance; without any arguments the !! throws, and a
        // missing key gives null.
        return arguments!!.getString("title")
    }

    override fun loadUrl(mWebView: WebView?) {
        mWebView?.loadUrl(arguments!!.getString("url"))
    }


    companion object {
        /**
         * url may be null, in which case loadUrl passes null on to the WebView.
         */
        fun newInstance(title: String, url: String?): CommonWebViewFragment {
            val f = CommonWebViewFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            f.arguments = bundle
            return f

        }
    }


}
