/*
 * Hosts a web page inside a fragment whose layout supplies a container, a toolbar title, a back
 * button and a progress bar. initializedView creates the WebView in code and adds it to the
 * container. It then applies the settings, installs the clients from the overridable factory
 * methods, and only after that calls the subclass's loadUrl. Subclasses supply the title and the
 * page to load. Back navigation, whether from the toolbar button or the system back key, first
 * steps back through the WebView history and only leaves the fragment when there is none.
 * onDestroy detaches the clients, blanks the page and destroys the WebView.
 */
package com.syratia.app.ui.base

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.syratia.app.R

abstract class BaseWebViewFragment : BaseFragment() {

    /**
     * Null until initializedView runs, so getWebView also returns null before the view has been
     * set up.
     */
    private var mWebView: WebView? = null

    fun getWebView(): WebView? {
        return mWebView
    }


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_base_webview
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Built with the host activity as its context and sized to fill the container. The
        // settings are applied next, before any page is requested, so they already hold for the
        // first load.
        mWebView = WebView(getHostActivity())

        val container: FrameLayout = view!!.findViewById<FrameLayout>(R.id.container)
        container.addView(mWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        setWebViewSettings(mWebView!!)

        // 设置Web客户端
        mWebView?.webChromeClient = setWebChromeClient()
        // Installed before loadUrl below so the very first load already reports progress to the
        // bar and passes through the SSL callback.
        mWebView?.webViewClient = setWebViewClient()

        // 调用loadUrl()加载Url资源
        loadUrl(mWebView)

        view!!.findViewById<TextView>(R.id.toolbar_title).text = getToolbarTitle()
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Steps back one page while the WebView has history; once it has none, the
                // fragment itself is popped.
                if (mWebView!!.canGoBack()) {
                    mWebView!!.goBack()
                } else {
                    pop()
                }
            }
        })
    }

    override fun initializedData() {

    }

    override fun onClick(view: View?) {

    }

    /**
     * 设置WebViewClient
     *
     * @return WebViewClient
     */
    open fun setWebViewClient(): WebViewClient? {
        return object : WebViewClient() {
            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, sslError: SslError?) {
                // 证书错误时交由默认处理（取消加载）
                super.onReceivedSslError(webView, handler, sslError)
            }
        }
    }

    /**
     * 设置WebChromeClient
     *
     * @return WebChromeClient
     */
    open fun setWebChromeClient(): WebChromeClient? {
        // The bar is looked up in this fragment's own view, so this method may only run once the
        // view exists, as it does from initializedView.
        return CustomWebChromeClient(view!!.findViewById<ContentLoadingProgressBar>(R.id.progressbar))
    }

    /**
     * 获取ToolbarTitle
     *
     * @return ToolbarTitle
     */
    abstract fun getToolbarTitle(): String?

    /**
     * 设置WebView
     *
     * @param webView WebView
     */
    protected open fun setWebViewSettings(webView: WebView) {

        // These settings are applied to this one WebView instance; a subclass that overrides this
        // method replaces all of them unless it calls super.
        val settings = webView.settings
        // 支持viewport属性
        settings.setUseWideViewPort(true)
        // 将内容缩放至适合屏幕宽度
        settings.setLoadWithOverviewMode(true)
        // 开启DOM storage API功能
        settings.setDomStorageEnabled(true)
        // 支持viewport属性
        settings.setUseWideViewPort(true)
        // 将内容缩放至适合屏幕宽度
        settings.setLoadWithOverviewMode(true)
        // 开启DOM storage API功能
        settings.setDomStorageEnabled(true)
        // 设置WebView的字体的编码
        settings.setDefaultTextEncodingName("UTF-8")
        // 不允许在WebView内部访问文件
        settings.setAllowFileAccess(false)
        // 设置运行JavaScript
        settings.setJavaScriptEnabled(true)
        // 开启数据库存储
        settings.setDatabaseEnabled(true)
        // 设置运行JavaScript
        settings.setJavaScriptEnabled(true)
        // 设置是否使用应用缓存
        settings.setAppCacheEnabled(true)
        // 应用缓存路径
        settings.setAppCachePath(getHostActivity().cacheDir.absolutePath)

        // 允许HTTPS页面以兼容模式加载HTTP内容（图片、媒体等）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }

    }


    /**
     * 加载地址
     *
     * @param mWebView webView
     */
    abstract fun loadUrl(mWebView: WebView?)

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: the clients are cleared first so late callbacks no longer reach the
        // fragment's views. Next the page is blanked and the history cleared, then the view is
        // taken out of its parent, and destroy() is called last.
        mWebView?.apply {
            setWebViewClient(null)
            setWebChromeClient(null)
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()

            val parent = parent as ViewGroup
            parent.removeView(this)
            destroy()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the back press after going back one page; otherwise the base
        // class decides what back does.
        return if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView!!.goBack()
            true
        } else {
            super.onBackPressedSupport()
        }

    }

    /**
     * Mirrors the page's load progress (0 to 100) on the given bar. For example, 99 hides the bar
     * and 1 shows it again when a new load starts. Values from 3 to 97 only move the bar and leave
     * its visibility as it was.
     */
    protected class CustomWebChromeClient(val progress: ProgressBar) : WebChromeClient() {

        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            progress.progress = newProgress
            if (newProgress >= 98) {
                progress.visibility = View.GONE
            } else if (newProgress <= 2) {
                progress.visibility = View.VISIBLE
            }
        }
    }

}
