/*
 * Builds a shareable goods picture from its arguments: the title, prices, coupon, description,
 * product image and a QR code encoding qurl are laid out in one container. Tapping create_btn runs
 * buildImage. That method draws the container into a bitmap on the main thread, writes it as a
 * JPEG into the external DCIM folder on the io scheduler, compresses it with Luban and asks the
 * media scanner to index the result. The final path is handed back with setFragmentResult before
 * the fragment pops. A loading dialog covers the whole chain and is closed whether it succeeds or
 * fails.
 */
package com.syratia.app.ui.details

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.data.models.GoodsDetails
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.MD5Utils
import com.syratia.app.util.drawingCacheCopy
import com.syratia.app.views.SquareImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.coorchice.library.SuperTextView
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import top.zibin.luban.Luban

class CreateImageFragment : BaseFragment() {


    /**
     * Filled by parseArguments from the keys that newInstance writes; any key that is missing
     * leaves its field null.
     */
    private var goods: GoodsDetails? = null
    private var qurl: String? = null
    private var img: String? = null
    private var des: String? = null


    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_crate_big_img
    }

    override fun parseArguments(bundle: Bundle?) {
        goods = bundle?.getParcelable<GoodsDetails>("goods")
        qurl = bundle?.getString("qurl")
        img = bundle?.getString("img")
        des = bundle?.getString("des")
    }

    @SuppressLint("SetTextI18n")
    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()

        }
        view!!.findViewById<TextView>(R.id.goods_title_tv).text = goods?.shortTitle
        view!!.findViewById<TextView>(R.id.coupon_price_tv).text = "￥" + goods?.couponPrice
        view!!.findViewById<TextView>(R.id.old_price_tv).text = "￥" + goods?.tradePrice
        view!!.findViewById<TextView>(R.id.goods_coupon_money_tv).text = context!!.getString(R.string.coupon_txt, goods?.couponMoney?.toInt())
        // des carries literal backslash-n and backslash-t pairs. The first become real line breaks
        // and the second are dropped, so the text a\nb shows as two lines.
        view!!.findViewById<TextView>(R.id.des_tv).text = des?.replace("\\n", "\n")?.replace("\\t", "")
        view?.post {


            // Glide.with(this) ties the request to this fragment's lifecycle; the picture is
            // decoded as a bitmap and cross-faded into goods_img_iv.
            Glide.with(this)
                    .asBitmap()
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(img)
                    .into(view!!.findViewById<ImageView>(R.id.goods_img_iv))
        }

        // The QR bitmap is square, with a side equal to the qr_img width, no padding and a 3pt
        // margin. Posted so the width is read once qr_img has been laid out.
        view!!.findViewById<SquareImageView>(R.id.qr_img).post {
            val qrCodeImage = QRCodeEncoder.Builder().width(view!!.findViewById<SquareImageView>(R.id.qr_img).width)
                    .height(view!!.findViewById<SquareImageView>(R.id.qr_img).width)
                    .paddingPx(0)
                    .marginPt(3)
                    .build()
                    .encode(qurl)
            view!!.findViewById<SquareImageView>(R.id.qr_img).setImageBitmap(qrCodeImage)
        }

        // Clicks are routed to this fragment's onClick, which compares the clicked view with
        // create_btn by identity.
        view!!.findViewById<SuperTextView>(R.id.create_btn).setOnClickListener(this)
    }

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        if (v == view!!.findViewById<SuperTextView>(R.id.create_btn)) {
            buildImage()
        }
    }

    private fun buildImage() {
        showLoadingDialog("生成中...")
        // The view is drawn into the bitmap here on the main thread; only the saving runs on io.
        val bitmap = view!!.findViewById<LinearLayout>(R.id.img_container).drawingCacheCopy()
        // Emits the saved file and then completes. Any exception, including a missing SD card, is
        // sent to onError, and the subscriber toasts its message.
        addDisposable(Observable.create<File> {
            if (!it.isDisposed) {
                try {
                    val isHasSDCard = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                    if (!isHasSDCard) {// 不存在sd卡
                        throw Exception("创建文件失败!")
                    }
                    // Saves into DCIM under the external storage root and creates that folder
                    // first if it does not exist yet.
                    val sdRoot = Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM"
                    val d = File(sdRoot)
                    if (!d.exists()) {
                        d.mkdirs()
                    }
                    // The file name is the result of MD5Utils.encrypt applied to img, plus a .jpg
                    // suffix.
                    val file = File(sdRoot, MD5Utils.encrypt(img) + ".jpg")
                    val outStream = FileOutputStream(file)
                    // JPEG at quality 70 on the 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream)
                    it.onNext(file)
                    outStream.flush()
                    outStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.onError(e)
                }
                it.onComplete()
            }

        }.subscribeOn(Schedulers.io())
                .map(object : Function<File, File> {
                    // Runs on the io thread as well, because no observeOn comes before this map.
                    override fun apply(it: File): File {
                        val path = "file:" + it.absolutePath
                        println(path)
                        val sdRoot = Environment.getExternalStorageDirectory().absolutePath + File.separator + "DCIM"
                        // Luban compresses the saved JPEG into the same DCIM folder, and get()
                        // blocks until its output list is ready. The first output file is
                        // broadcast to the media scanner so galleries list it, and that file
                        // becomes the result.
                        val imgs = Luban.with(App.app).load(it).setTargetDir(sdRoot).get()
                        App.app.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgs[0])))
                        return imgs[0]
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after success or error, on the main thread because it follows
                    // observeOn.
                    closeLoadingDialog()
                }
                .subscribe(
                        {
                            showToast("生成成功,已添加至第一张图片位置")
                            val bundle = Bundle()
                            bundle.putString("filePath", it.absolutePath)
                            // The compressed file's absolute path is returned under filePath with
                            // result code 200, and then this fragment is popped.
                            setFragmentResult(200, bundle)
                            pop()
                        },
                        {
                            it.printStackTrace()
                            showToast(it.message)
                        }
                ))

    }

    private fun loadBitmapFromView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

    companion object {
        /**
         * Every value is non-null here, whereas the fields that parseArguments fills are nullable.
         */
        fun newInstance(goods: GoodsDetails, des: String, qurl: String, img: String): CreateImageFragment {
            val f = CreateImageFragment()
            val bundle = Bundle()
            bundle.putParcelable("goods", goods)
            bundle.putString("qurl", qurl)
            bundle.putString("img", img)
            bundle.putString("des", des)
            f.arguments = bundle
            return f

        }
    }



}
