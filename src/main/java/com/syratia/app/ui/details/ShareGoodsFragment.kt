/*
 * Lets the user share a goods item: it loads share text for the goods from the server, shows the
 * goods images in a horizontal strip, and sends that text plus a saved image to a share target or
 * the clipboard. initializedData fills the banners list and fetches shareInfo. Until shareInfo
 * arrives, the share buttons and the big-image button do nothing. On a share click, the image
 * selected in the adapter is downloaded and saved as a JPEG under DCIM. Its path goes into
 * shareImagePath, and doShare picks the target from the clicked view and then clears that path. A
 * poster built by CreateImageFragment comes back through onFragmentResult, is put first in the
 * strip and is used for the next share.
 */
package com.syratia.app.ui.details

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.GoodsDetails
import com.syratia.app.data.models.ShareImageItem
import com.syratia.app.data.models.ShareInfo
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.dp2px
import com.syratia.app.util.MD5Utils
import com.syratia.app.util.putTextIntoClip
import com.syratia.app.util.share2QZone
import com.syratia.app.util.share2Weibo
import com.syratia.app.util.share2Wechat
import com.syratia.app.util.share2WechatMoments
import com.syratia.app.util.share2qq
import com.bumptech.glide.Glide
import com.prilaria.feedel.common.preview.ImagePreviewDialog
import com.prilaria.feedel.data.DataManager
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class ShareGoodsFragment : BaseFragment() {

    /**
     * Goods read from the "goods" argument. It is null when the fragment was created without it,
     * and then initializedData loads nothing.
     */
    private var mGoods: GoodsDetails? = null
    /**
     * Server share data. It stays null until the shareGoods request succeeds, and every share
     * action is skipped while it is null.
     */
    private var shareInfo: ShareInfo? = null
    /**
     * The same list instance is handed to ShareGoodsAdapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private val banners = ArrayList<ShareImageItem>()
    private var mSelectUrl: String = ""

    private lateinit var mAdapter: ShareGoodsAdapter

    override fun getRootViewLayoutId() = R.layout.fragment_goods_img

    /**
     * The key must match the one newInstance writes.
     */
    override fun parseArguments(extras: Bundle?) {
        mGoods = extras?.getParcelable("goods")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        // The six share items all route to onClick, and doShare tells them apart by comparing view
        // identity.
        requireView().findViewById<TextView>(R.id.item_share_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_fzone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_weibo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_zone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_copy_link).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).run {
            layoutManager = LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(getHostActivity()))
        }
        mAdapter = ShareGoodsAdapter(banners)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter = mAdapter
        // Tapping an item previews every banner image, starting at the tapped position.
        mAdapter.setResultListener { _, pos ->
            val images = ArrayList<String>()
            banners.forEach {
                images.add(it.url)
            }
            ImagePreviewDialog.newInstance(images, pos).show(childFragmentManager)
        }
        requireView().findViewById<TextView>(R.id.cop_share_doc_tv).setOnClickListener {
            // Copies the text as currently edited in the field, which may differ from the
            // shareInfo.docTemlate that the share buttons send.
            putTextIntoClip(getHostActivity().applicationContext, requireView().findViewById<EditText>(R.id.share_doc_et).text.toString())
            showToast("复制成功")
        }
        requireView().findViewById<TextView>(R.id.build_big_img).setOnClickListener {
            // Does nothing until both the goods and the server share info exist.
            if (mGoods != null && shareInfo != null) {
                // The selected banner, as the adapter last reported it, like the share buttons.
                mSelectUrl = banners[mAdapter.lastSelect].url
                // Request code 101 is matched in onFragmentResult to receive the generated image's
                // path.
                startForResult(
                    CreateImageFragment.newInstance(
                        mGoods!!,
                        shareInfo!!.docTemlate,
                        shareInfo!!.qrcode_content,
                        mSelectUrl
                    ), 101
                )
            }
        }
    }

    override fun initializedData() {
        mGoods?.let { goods ->
            showLoadingDialog()
            goods.imgList?.let {
                // mSelectUrl gets the first image only when there is at least one. Otherwise it
                // stays empty.
                if (it.isNotEmpty()) {
                    it.forEach { url ->
                        banners.add(ShareImageItem(url.toString()))
                    }
                    mAdapter.notifyDataSetChanged()
                    mSelectUrl = banners.first().url
                }
            }
            // The loading dialog shown above is closed in doFinally, on both the success path and
            // the error path.
            addDisposable(
                DataManager.ins
                    .shareGoods(
                        UserManager.getToken()!!,
                        goods.shortTitle!!,
                        goods.commissionMoney.toString(),
                        goods.couponMoney.toString(),
                        goods.couponPrice.toString(),
                        goods.tradeId!!,
                        goods.salesVolume!!,
                        goods.tradePrice.toString(),
                        goods.tbPWD.toString(),
                        goods.imgUrl.toString()
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { closeLoadingDialog() }
                    .subscribe({
                        if (it.isSuccessful()) {
                            // Stored even when data is null. The EditText is filled only from
                            // non-null data.
                            shareInfo = it.data
                            it.data?.let { info ->
                                requireView().findViewById<EditText>(R.id.share_doc_et).setText(info.docTemlate)
                            }
                        } else {
                            showToast(it.msg)
                        }
                    }, {
                        showToast(it.message)
                    })
            )
        }
    }

    /**
     * Local path of the image to share. Empty means no image is ready, so the next share click
     * downloads one. doShare clears it after every share.
     */
    private var shareImagePath = ""

    override fun onClick(v: View?) {
        shareInfo?.let {
            mSelectUrl = banners[mAdapter.lastSelect].url
            // Downloads only when no image is ready and an image is selected. Otherwise it shares
            // straight away, with an empty path if nothing is selected.
            if (TextUtils.isEmpty(shareImagePath) && !TextUtils.isEmpty(mSelectUrl)) {
                showLoadingDialog()
                addDisposable(
                    Observable.just(mSelectUrl)
                        .subscribeOn(Schedulers.io())
                        .map {
                            // Download the selected image and save it as a JPEG under DCIM
                            var file: File? = null
                            try {
                                // The blocking get() runs off the main thread because this map is
                                // subscribed on Schedulers.io(). The target size is 600 by 800 dp,
                                // converted to pixels.
                                val bitmap =
                                    Glide.with(this).asBitmap().load(it).submit(
                                        requireContext().dp2px(600),
                                        requireContext().dp2px(800)
                                    )
                                        .get()

                                val isHasSDCard =
                                    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                                if (isHasSDCard) {
                                    val sdRoot =
                                        Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM"
                                    val dir = File(sdRoot)
                                    if (!dir.exists()) {
                                        dir.mkdirs()
                                    }
                                    // The name is the MD5 of the current time in milliseconds, so
                                    // each save creates a new file and earlier files are kept.
                                    file = File(sdRoot, MD5Utils.encrypt(System.currentTimeMillis().toString()) + ".jpg")
                                    val fos = FileOutputStream(file)
                                    // JPEG at quality 70 out of 100.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                                    fos.flush()
                                    fos.close()
                                } else {
                                    throw Exception("创建文件失败!")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                throw e
                            }
                            // A failed download or write has thrown above: the error is shown,
                            // nothing is shared, and doFinally still closes the loading dialog.
                            return@map file
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { closeLoadingDialog() }
                        .subscribe({
                            println("filePath:${it?.absoluteFile}")
                            if (it != null) {
                                // The path is set before doShare, which reads it and then clears
                                // it.
                                shareImagePath = it.absolutePath
                                doShare(v)
                            }
                        }, { it.printStackTrace(); showToast(it.message) })
                )
            } else {
                doShare(v)
            }
        }
    }

    private fun doShare(v: View?) {
        // Compares the clicked view against each share item. A view that matches none shares
        // nothing but still clears the path below.
        when (v) {
            requireView().findViewById<TextView>(R.id.item_share_wechat) -> {
                share2Wechat(shareInfo!!.docTemlate, shareImagePath)
            }
            requireView().findViewById<TextView>(R.id.item_share_fzone) -> {
                share2WechatMoments(shareInfo!!.docTemlate, shareImagePath)
            }
            requireView().findViewById<TextView>(R.id.item_share_weibo) -> {
                share2Weibo(shareInfo!!.docTemlate, shareImagePath)
            }
            requireView().findViewById<TextView>(R.id.item_share_qq) -> {
                share2qq(shareInfo!!.docTemlate, shareImagePath)
            }
            requireView().findViewById<TextView>(R.id.item_share_zone) -> {
                share2QZone(shareInfo!!.docTemlate, shareImagePath)
            }
            requireView().findViewById<TextView>(R.id.item_share_copy_link) -> {
                // Puts the share text, not a link, on the clipboard. This still goes through the
                // image download in onClick first.
                putTextIntoClip(getHostActivity(), shareInfo!!.docTemlate)
                showToast("复制成功")
            }
        }
        // Cleared so that the next share downloads the currently selected image again instead of
        // reusing this file.
        shareImagePath = ""
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // 101 is the code used when starting CreateImageFragment. A missing "filePath" extra
        // throws at the !! below.
        if (requestCode == 101 && data != null) {
            // Setting the path here lets the next share click skip the download and send this file
            // directly.
            shareImagePath = data.getString("filePath")!!
            val item = ShareImageItem(shareImagePath, true)
            // Inserted at position 0, so every existing item shifts right by one. The item's url
            // holds the generated file path, not a remote URL. It becomes the selected image.
            banners.add(0, item)
            mAdapter.lastSelect = 0
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Adds white lines of width 10 on both sides of the first item and on the right of every later
     * item. Every gap between items, and both ends of the strip, therefore get one line of the
     * same width.
     */
    class DividerItemDecoration(val context: Context) : Y_DividerItemDecoration(context) {
        override fun getDivider(itemPosition: Int): Y_Divider? {
            return when (itemPosition) {
                0 -> {
                    Y_DividerBuilder()
                        .setLeftSideLine(true, Color.WHITE, 10f, 0f, 0f)
                        .setRightSideLine(true, Color.WHITE, 10f, 0f, 0f)
                        .create()
                }
                else -> {
                    Y_DividerBuilder()
                        .setRightSideLine(true, Color.WHITE, 10f, 0f, 0f)
                        .create()
                }
            }
        }
    }

    companion object {
        /**
         * Stores goods under "goods", the key parseArguments reads.
         */
        fun newInstance(goods: GoodsDetails): ShareGoodsFragment {
            val args = Bundle()

            val fragment = ShareGoodsFragment()
            args.putParcelable("goods", goods)
            fragment.arguments = args
            return fragment
        }
    }
}
