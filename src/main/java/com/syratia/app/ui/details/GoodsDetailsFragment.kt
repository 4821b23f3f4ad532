/*
 * Shows one goods item, picked by a trade id taken from the fragment arguments: a header pager of
 * images that can open with a video page, price and shop details, a stacked list of detail images,
 * and a local HTML page that receives the image data. initializedView runs first and sets up the
 * adapters and listeners. initializedData then starts two independent requests whose main-thread
 * callbacks fill those views, so both callbacks depend on the adapters already existing.
 * mGoodsDetails holds the shared state. It stays null until the details request succeeds, and
 * until then the share, coupon and favorite handlers do nothing beyond a possible redirect to
 * login.
 */
package com.syratia.app.ui.details

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jzvd.JZVideoPlayer

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.GoodsDetails
import com.syratia.app.data.models.GoodsDetailsPagerEntity
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.person.settings.FeedbackFragment
import com.syratia.app.util.JsonParser
import com.syratia.app.util.dp2px
import com.syratia.app.util.deleteLine
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import com.syratia.app.widgets.SlideDetailsLayout
import com.coorchice.library.SuperTextView
import com.prilaria.feedel.data.DataManager
import com.jaeger.library.StatusBarUtil

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Built through newInstance so that parseArguments can read the trade id back out of the arguments
 * bundle.
 */
class GoodsDetailsFragment : BaseFragment() {

    private var statusImgArrayMap = ArrayMap<Int, Int>()
    /**
     * Stays empty when the argument is missing, and is then passed as it is to both requests and
     * to the feedback screen.
     */
    private var tradeId: String = ""
    /**
     * The pager adapter is given this same list, so updateUI fills the pager by appending here and
     * calling notifyDataSetChanged. Only the first entry carries the video URL.
     */
    private val pagerDatas = ArrayList<GoodsDetailsPagerEntity>()
    /**
     * Null until a successful details response. The favorite toggle then changes its flag in
     * place.
     */
    private var mGoodsDetails: GoodsDetails? = null
    /**
     * Both lateinit adapters are assigned in initializedView and used in updateUI, so the view
     * setup must come before any response arrives.
     */
    private lateinit var mPagerAdapter: GoodsDetailsPagerAdapter
    private lateinit var mDetailsListAdapter: GoodsDetailsListAdapter

    override fun getRootViewLayoutId(): Int = R.layout.fragment_goods_details

    override fun parseArguments(extras: Bundle?) {
        tradeId = extras?.getString("tradeId") ?: ""
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        val old_price_tv = requireView().findViewById<TextView>(R.id.old_price_tv)
        old_price_tv.deleteLine()
        // Uses the same call as the CLOSE state of the slide listener, so the first screen already
        // looks like the closed state.
        StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity(), 0, findViewById(R.id.appbar))
        requireView().findViewById<ViewPager>(R.id.pagerView)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // With a video, page 0 is the video and the page index is shown as it is. Example:
                // page 2 with an adapter count of 4 shows "2/3". Without a video the index is
                // shifted by one, so page 0 of 3 shows "1/3".
                override fun onPageSelected(currentPager: Int) {
                    // Stops any playing video so it does not keep running after the user swipes
                    // away from it.
                    JZVideoPlayer.releaseAllVideos()
                    if (!TextUtils.isEmpty(mGoodsDetails?.videoAddress)) {
                        updateIndicator(currentPager)
                        // Image pages show the counter and highlight the image tab. The video page
                        // hides the counter and highlights the video tab.
                        if (currentPager > 0) {
                            requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).visiable()
                            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                                .setSolid(getResColor(R.color.colorPrimary))
                            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                                .setTextColor(Color.WHITE)
                            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                                .setSolid(Color.parseColor("#50ffffff"))
                            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                                .setTextColor(getResColor(R.color.colorPrimary))
                        } else {
                            requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).gone()
                            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                                .setSolid(getResColor(R.color.colorPrimary))
                            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                                .setTextColor(getResColor(R.color.white))

                            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                                .setSolid(Color.parseColor("#50ffffff"))
                            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                                .setTextColor(getResColor(R.color.colorPrimary))
                        }

                    } else {
                        updateIndicator(currentPager + 1)
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        // The adapter starts over the still empty pagerDatas. Pages appear only after updateUI
        // appends entries.
        mPagerAdapter =
            GoodsDetailsPagerAdapter(pagerDatas, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.pagerView).adapter = mPagerAdapter

        val manager = VirtualLayoutManager(getHostActivity())
        requireView().findViewById<RecyclerView>(R.id.goods_details_recyclerview).layoutManager =
            manager
        val mAdapter = DelegateAdapter(manager, true)

        // One linear helper gives every detail-image row a grey background and a 10dp divider.
        val helper = LinearLayoutHelper()
        helper.setBgColor(getResColor(R.color.color_f5f5f5))
        helper.setDividerHeight(context!!.dp2px(10))
        mDetailsListAdapter =
            GoodsDetailsListAdapter(helper)
        mAdapter.addAdapter(mDetailsListAdapter)
        requireView().findViewById<RecyclerView>(R.id.goods_details_recyclerview).adapter = mAdapter

        // Login is checked before anything else. A logged-in user gets no response until the
        // details have loaded.
        requireView().findViewById<TextView>(R.id.share_get_money_btn).setOnClickListener {
            if (checkLogin()) {
                mGoodsDetails?.let {
                    start(
                        ShareGoodsFragment.newInstance(
                            it
                        )
                    )
                }
            } else {
                start(LoginFragment.newInstance())
            }
        }


        requireView().findViewById<SlideDetailsLayout>(R.id.page_container)
            .setOnSlideDetailsListener(object : SlideDetailsLayout.OnSlideDetailsListener {
                override fun onStatucChanged(status: SlideDetailsLayout.Status?) {

                    // Closed means the image header is showing. The app bar becomes fully
                    // transparent and the status bar overlays the image. Otherwise both
                    // become opaque so the title stays readable.
                    if (status == SlideDetailsLayout.Status.CLOSE) {

                        requireView().findViewById<AppBarLayout>(R.id.appbar).setBackgroundColor(Color.TRANSPARENT)
                        StatusBarUtil.setTranslucentForImageViewInFragment(
                            getHostActivity(),
                            0,
                            findViewById(R.id.appbar)
                        )
                        requireView().findViewById<ImageView>(R.id.back_btn)
                            .setImageResource(R.mipmap.ic_details_back)
                        requireView().findViewById<TextView>(R.id.toolbar_title).gone()
                    } else {
                        requireView().findViewById<AppBarLayout>(R.id.appbar)
                            .setBackgroundResource(R.drawable.toolbar_bg)
                        StatusBarUtil.setColor(getHostActivity(), Color.BLACK)
                        requireView().findViewById<ImageView>(R.id.back_btn)
                            .setImageResource(R.mipmap.ic_back)
                        requireView().findViewById<TextView>(R.id.toolbar_title).visiable()
                    }
                }

            })


        // All login and state handling is done in toggleCollection.
        requireView().findViewById<LinearLayout>(R.id.collection_item).setOnClickListener {
            toggleCollection()
        }

        requireView().findViewById<LinearLayout>(R.id.item_feedback_item).setOnClickListener {
            start(FeedbackFragment.newInstance(tradeId))
        }

        // The toolbar title is visible only while the slide layout is open, as set by the status
        // listener. So back first slides the page closed and only pops the fragment when it is
        // already closed.
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.toolbar_title).visibility == View.VISIBLE) {
                requireView().findViewById<SlideDetailsLayout>(R.id.page_container)
                    .smoothClose(true)
            } else {
                pop()
            }

        }

        // setCurrentItem without animation also fires onPageSelected when the page actually
        // changes, and that restyles the same tabs. Styling changes therefore have to be kept in
        // step in both places.
        requireView().findViewById<SuperTextView>(R.id.tab_video_btn).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.pagerView).setCurrentItem(0, false)
            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setSolid(getResColor(R.color.colorPrimary))
            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setTextColor(getResColor(R.color.white))

            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_right_video_white, 0, 0, 0)
            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                .setSolid(Color.parseColor("#ffffff"))
            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                .setTextColor(getResColor(R.color.colorPrimary))
        }
        requireView().findViewById<SuperTextView>(R.id.tab_img_btn).setOnClickListener {
            requireView().findViewById<SuperTextView>(R.id.tab_img_btn)
                .setSolid(getResColor(R.color.colorPrimary))
            requireView().findViewById<SuperTextView>(R.id.tab_img_btn).setTextColor(Color.WHITE)
            // Page 1 is the first image page whenever a video occupies page 0.
            requireView().findViewById<ViewPager>(R.id.pagerView).setCurrentItem(1, false)
            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setSolid(Color.parseColor("#ffffff"))
            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setTextColor(getResColor(R.color.colorPrimary))
            requireView().findViewById<SuperTextView>(R.id.tab_video_btn)
                .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_right_video, 0, 0, 0)
        }

        // The WebView is set up here once. Its content is loaded later by loadGoodsDesList.
        val mWebView = requireView().findViewById<WebView>(R.id.mWebView)
        setWebViewSettings(mWebView)

        // Does nothing until the details are loaded. After that it needs a login and opens
        // couponAddress in the common web fragment, with an empty first argument.
        requireView().findViewById<TextView>(R.id.goods_coupon_money_tv).setOnClickListener {
            if (mGoodsDetails != null) {
                if (checkLogin()) {
                    mGoodsDetails?.let {
                        start(
                            CommonWebViewFragment.newInstance("", it.couponAddress)
                        )
                    }
                } else {
                    start(LoginFragment.newInstance())
                }

            }
        }

    }

    /**
     * JavaScript has to be on because loadGoodsDesList pushes its data by evaluating script in the
     * loaded page. Wide viewport with overview mode makes the page fit the screen width.
     */
    fun setWebViewSettings(mWebView: WebView) {

        val webSettings = mWebView.settings
        //大部分webView支持的功能都在WebSetting中得到体现

        //自适应屏幕
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //支持DOM存储
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //支持DOM存储
        webSettings.domStorageEnabled = true

        //设置默认字符编码
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.allowFileAccess = true // 设置允许访问文件数据
        //启用数据库
        webSettings. databaseEnabled = true
        webSettings.javaScriptEnabled = true

        // The application cache is stored under the host activity's cache directory.
        webSettings.setAppCacheEnabled(true)
        val appCachePath = getHostActivity().cacheDir.absolutePath
        webSettings.setAppCachePath(appCachePath)

        // mixedContentMode only exists from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }


    }

    /**
     * With a video the denominator is the adapter count minus one, because the video shares the
     * first entry's page. Example: four entries show "1/3" to "3/3" on pages 1 to 3. Without a
     * video, all pages are counted.
     */
    private fun updateIndicator(currentPager: Int) {
        if (!TextUtils.isEmpty(mGoodsDetails?.videoAddress)) {
            requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).text =
                "${currentPager}/${requireView().findViewById<ViewPager>(R.id.pagerView).adapter.count - 1}"
        } else {
            requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).text =
                "${currentPager}/${requireView().findViewById<ViewPager>(R.id.pagerView).adapter.count}"
        }
    }

    /**
     * Fills the status image map, then starts both requests. They run independently and may finish
     * in either order.
     */
    override fun initializedData() {
        statusImgArrayMap.put(0, R.mipmap.ic_high)
        statusImgArrayMap.put(1, R.mipmap.ic_low)
        statusImgArrayMap.put(2, R.mipmap.ic_level)

        loadGoodsDetails()
        loadGoodsDesList()
    }

    /**
     * The whole successful response is serialized to JSON and handed to the asset HTML page, which
     * renders the goods picture details.
     */
    private fun loadGoodsDesList() {
        addDisposable(DataManager.ins.imgUrls(tradeId).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful()) {
                    val data = JsonParser.serializeToJson(it)
                    println("data:$data")
                    // escape for embedding in a single-quoted JS string literal
                    val jsData = data.replace("\\", "\\\\").replace("'", "\\'")
                    requireView().findViewById<WebView>(R.id.mWebView)
                        .loadUrl("file:///android_asset/bctui/bct-goods-pic-details.html")
                    requireView().findViewById<WebView>(R.id.mWebView).webViewClient =
                        object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String?) {
                                super.onPageFinished(view, url)
                                // The data is pushed only once the page has finished loading,
                                // because setJsonData is defined by that page. This runs again on
                                // every page that finishes loading in this WebView. Evaluated as a
                                // script, not loaded as a URL, so nothing in it is percent-decoded.
                                view.evaluateJavascript("setJsonData('${jsData}');", null)
                            }
                        }
                } else {
                    // A response that the server marks as failed only shows its message, and the
                    // WebView stays unloaded.
                    showToast(it.msg)
                }
            }, {
                // Transport or parsing errors show the exception message and print the stack
                // trace.
                showToast(it.message)
                it.printStackTrace()
            })
        )


    }

    /**
     * The loading dialog is shown before subscribing and closed in doFinally, so it goes away on
     * success and on error alike. A missing token is sent as an empty string.
     */
    private fun loadGoodsDetails() {
        showLoadingDialog()
        addDisposable(
            DataManager.ins.getGoodsDetails(tradeId, UserManager.getToken() ?: "")
                .observeOn(AndroidSchedulers.mainThread()).doFinally {
                    closeLoadingDialog()
                }.subscribe({
                    if (it.isSuccessful()) {
                        // data may be null. updateUI still stores it and then skips all view
                        // updates.
                        updateUI(it.data)
                    } else {
                        showToast(it.msg)
                    }

                }, {
                    showToast(it.message)
                    it.printStackTrace()
                })
        )
    }


    /**
     * Stores the details first, so the click handlers work as soon as this returns, and then
     * copies the fields into the views.
     */
    private fun updateUI(data: GoodsDetails?) {
        mGoodsDetails = data
        data?.let {

            // The video and image tab switch is shown only when a video address exists.
            requireView().findViewById<LinearLayout>(R.id.container_switch).visibility =
                if (TextUtils.isEmpty(it.videoAddress)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // Without a video, the counter is visible only if there are images. With a video,
            // onPageSelected controls it.
            if (TextUtils.isEmpty(it.videoAddress)) {
                if (it.imgList?.isNotEmpty() == true) {
                    requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).visiable()
                } else {
                    requireView().findViewById<SuperTextView>(R.id.pagerPager_tv).gone()
                }

            }
            requireView().findViewById<TextView>(R.id.goods_title).text = it.shortTitle
            requireView().findViewById<TextView>(R.id.coupon_price_tv).text = it.couponPrice.toString()
            requireView().findViewById<TextView>(R.id.old_price_tv).text = "￥${it.tradePrice}"
            requireView().findViewById<TextView>(R.id.ratio_tv).text = "${it.commissionRate}%"
            requireView().findViewById<TextView>(R.id.seals_count_tv).text = "月销  ${it.salesVolume}"

            requireView().findViewById<TextView>(R.id.shop_name).text = it.shopName

            // Each badge appears only for a flag value of exactly 1. Any other value hides it.
            requireView().findViewById<ImageView>(R.id.is_mall_iv).visibility =
                if (it.isTmall == 1) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.is_ju_iv).visibility =
                if (it.isJu == 1) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.is_tqg_iv).visibility =
                if (it.isTqg == 1) View.VISIBLE else View.GONE


            requireView().findViewById<ImageView>(R.id.collection_iv)
                .setImageResource(if (it.isFavorite) R.mipmap.ic_wishlist_press else R.mipmap.ic_wishlist_nor)


            requireView().findViewById<TextView>(R.id.goods_grade_tv).text = it.describeGrade
            requireView().findViewById<TextView>(R.id.logistics_grade_iv).text = it.logisticsGrade
            requireView().findViewById<TextView>(R.id.server_grade_tv).text = it.serveGrade
            // When imgList is null, the pager and the detail list stay empty, and the video
            // address is never shown because it is attached only to the first image entry.
            it.imgList?.let { list ->
                val imgs = ArrayList<String>()
                for (item in list) {
                    imgs.add(item)
                }
                mDetailsListAdapter.setNewData(imgs)

                list.forEach { s ->
                    pagerDatas.add(GoodsDetailsPagerEntity(s, ""))
                }
                if (pagerDatas.isNotEmpty()) {
                    pagerDatas.first().videoUrl = mGoodsDetails?.videoAddress
                }
                mPagerAdapter.notifyDataSetChanged()
                // Starts the counter at 1. Without a video this matches page 0 under the plus-one
                // rule in onPageSelected.
                updateIndicator(1)

            }

            requireView().findViewById<TextView>(R.id.share_get_money_btn).text =
                "分享赚 ￥${it.commissionMoney}"

            requireView().findViewById<TextView>(R.id.goods_coupon_money_tv).text =
                "领券 ￥${it.couponMoney}"


        }


    }


    /**
     * Not being logged in always leads to the login screen, even before the details have loaded.
     */
    private fun toggleCollection() {
        if (!checkLogin()) {
            start(LoginFragment.newInstance())
            return
        }
        mGoodsDetails?.let { details ->
            showLoadingDialog()
            // The current flag decides between the delete and the add request. The flag and the
            // icon change only after the server reports success.
            if (details.isFavorite) {
                addDisposable(
                DataManager.ins.deleteCommodityFavorite(UserManager.getToken()!!,details.tradeId!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Closes the dialog whether the request succeeded or failed.
                        closeLoadingDialog()
                    }
                    .subscribe({
                        if (it.isSuccessful()) {
                            // 0 marks the item as no longer a favorite, so the next tap sends the
                            // add request.
                            mGoodsDetails!!.setFavorite(0)
                            requireView().findViewById<ImageView>(R.id.collection_iv)
                                .setImageResource(R.mipmap.ic_wishlist_nor)
                            showToast("取消收藏成功")
                        } else {
                            showToast(it.msg)
                        }
                    }, {
                        showToast(it.message)
                    })
                )
            } else {
                addDisposable(
                DataManager.ins.addSelectCommodityFavorite(UserManager.getToken()!!,  details.tradeId!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        closeLoadingDialog()
                    }
                    .subscribe({
                        if (it.isSuccessful()) {
                            // 1 marks the item as a favorite, so the next tap sends the delete
                            // request.
                            mGoodsDetails!!.setFavorite(1)
                            requireView().findViewById<ImageView>(R.id.collection_iv)
                                .setImageResource(R.mipmap.ic_wishlist_press)
                            showToast("收藏成功")
                        } else {
                            showToast(it.msg)
                        }

                    }, {
                        showToast(it.message)
                    })
                )
            }
        }
    }


    /**
     * Stops any header video before the usual back handling, whose result is returned unchanged.
     */
    override fun onBackPressedSupport(): Boolean {
        JZVideoPlayer.releaseAllVideos()
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View?) {
    }

    companion object {

        /**
         * The id is stored under the same key that parseArguments reads, so the two must stay
         * identical.
         */
        fun newInstance(tradeId: String): GoodsDetailsFragment {
            val fragment = GoodsDetailsFragment()
            val arg = Bundle()
            arg.putString("tradeId", tradeId)
            fragment.arguments = arg
            return fragment
        }
    }

}
