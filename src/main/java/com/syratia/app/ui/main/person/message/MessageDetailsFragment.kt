/*
 * Shows one message's details inside a bundled HTML page. newInstance stores the message id in the
 * arguments, and initializedData reads it back and starts loadData. loadData shows a loading
 * dialog, fetches the detail from DataManager and turns the result into JSON. It then loads the
 * asset page and passes the JSON to the page's setJsonData function once the page has finished
 * loading. The loadUrl override does nothing, so this fragment loads its page only from loadData.
 */
package com.syratia.app.ui.main.person.message

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.util.JsonParser
import com.prilaria.feedel.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers

class MessageDetailsFragment : CommonWebViewFragment() {


    override fun getToolbarTitle(): String? {
        return "消息详情"
    }

    override fun initializedData() {
        // Requires arguments, so the fragment must come from newInstance. If the "id" key is
        // absent, getLong returns 0.
        loadData(arguments!!.getLong("id"))
    }

    override fun loadUrl(mWebView: WebView?) {}
    private fun loadData(id: Long) {
        showLoadingDialog()

        addDisposable(
            DataManager.ins.getMsgDetail(id)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                    closeLoadingDialog()
                }.subscribe({

                    val data = JsonParser.serializeToJson(it)
                    println("data:$data")
                    getWebView()?.loadUrl("file:///android_asset/bctui/bct-msg-details.html")
                    // The client captures data, so the JSON goes into the page only after the
                    // asset has loaded and setJsonData is defined.
                    getWebView()?.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String?) {
                            super.onPageFinished(view, url)
                            // escape so the JSON stays inside the single-quoted JS string
                            val escaped = data.replace("\\", "\\\\").replace("'", "\\'")
                            // evaluated, not loaded as a URL, so nothing in it is percent-decoded
                            view.evaluateJavascript("setJsonData('$escaped');", null)
                        }
                    }
                }, {
                    // A Throwable's message can be null, so the toast may have no text.
                    showToast(it.message)
                })
        )
    }

    companion object {

        fun newInstance(id: Long): MessageDetailsFragment {
            val f = MessageDetailsFragment()
            val bundle = Bundle()
            bundle.putLong("id", id)
            f.arguments = bundle
            return f
        }
    }
}
