/*
 * Binds one poster row of the share screen. It draws a QR code of the holder's share URL and shows
 * the poster's checked state as a checked or unchecked icon. It also loads the poster picture into
 * the large image with Glide, using a cross-fade. initView must run before bindData, because
 * bindData reads the lateinit image view both for its context and as the Glide target.
 */
package com.syratia.app.ui.main.person.share

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syratia.app.R
import com.syratia.app.data.models.PosterEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.util.dp2px
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder

class ShareBigImageViewHolder(itemView: View, val shareUrl: String) : BaseViewHolder<PosterEntity>(itemView) {

    /**
     * This view is lateinit, so reading it before initView assigns it throws.
     */
    private lateinit var mBigImg: ImageView
    private var mQrImg: ImageView? = null
    var mCheckBox: ImageView? = null
    var mImgContainer: RelativeLayout? = null

    override fun initView(itemView: View) {
        mBigImg = itemView.findViewById(R.id.share_big_img)
        mQrImg = itemView.findViewById(R.id.qr_img)
        mCheckBox = itemView.findViewById(R.id.check_box)
        mImgContainer = itemView.findViewById(R.id.img_container)
    }

    override fun bindData(t: PosterEntity?, position: Int) {
        // A null entity changes nothing, and every view keeps whatever it showed before.
        t?.also {
            // The QR code encodes the constructor's shareUrl, not a field of the poster, so every
            // row bound by this holder shows the same code. The code is rebuilt on each bind.
            val qrCodeImage = QRCodeEncoder.Builder()
                    .width(mBigImg.context.dp2px(55))
                    .height(mBigImg.context.dp2px(55))
                    .paddingPx(0)
                    .marginPt(3)
                    .build()
                    .encode(shareUrl)
            mQrImg?.setImageBitmap(qrCodeImage)
            mCheckBox?.setImageResource(if (it.checked) R.mipmap.ic_checked_selete else R.mipmap.ic_checked_unselete)

            Glide.with(mBigImg)
                    .asBitmap()
                    .apply(RequestOptions())
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.pic)
                    .into(mBigImg)
        }
    }
}
