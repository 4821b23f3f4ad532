/*
 * Renders one goods entry in the index list: title, coupon price, original price, coupon amount,
 * monthly sales, share commission, a video badge and the product image. initView looks up all nine
 * views and applies deleteLine to the price view once. bindData formats each value from the
 * GoodsEntity and loads imgUrl through Glide.
 */
package com.syratia.app.ui.main.index.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.util.deleteLine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class IndexListViewHolder(itemView: View) : BaseViewHolder<GoodsEntity>(itemView) {

    private lateinit var goodsImg: ImageView
    private lateinit var goodsVideoImg: ImageView
    private lateinit var storeType: ImageView
    private lateinit var goodsTitle: TextView
    private lateinit var goodsCouponPrice: TextView
    private lateinit var goodsPrice: TextView
    private lateinit var goodsSeales: TextView
    private lateinit var goodsCouponMoney: TextView
    private lateinit var goodsShareCouponMoney: TextView

    override fun initView(itemView: View) {
        goodsImg = itemView.findViewById(R.id.goods_img_iv)
        goodsVideoImg = itemView.findViewById(R.id.video_play_iv)
        storeType = itemView.findViewById(R.id.goods_store_type_iv)

        goodsTitle = itemView.findViewById(R.id.goods_title_tv)
        goodsCouponPrice = itemView.findViewById(R.id.goods_coupon_price_tv)
        goodsPrice = itemView.findViewById(R.id.goods_price_tv)
        goodsSeales = itemView.findViewById(R.id.goods_seals_tv)
        goodsCouponMoney = itemView.findViewById(R.id.goods_coupon_money_tv)
        goodsShareCouponMoney = itemView.findViewById(R.id.goods_share_money_tv)

        // This is called once at setup, not in bindData, so whatever it sets on goodsPrice is not
        // reapplied on each rebind.
        goodsPrice.deleteLine()

    }

    override fun bindData(t: GoodsEntity?, position: Int) {
        t?.let {
            goodsTitle.text = it.shortTitle
            goodsCouponPrice.text = "¥${it.couponPrice}"
            // couponMoney is truncated to an Int before formatting, so 5.9 becomes 5.
            goodsCouponMoney.text = itemView.context.getString(R.string.coupon_txt, it.couponMoney?.toInt())
            goodsPrice.text = "¥${it.tradePrice}"
            // Volumes above 1000 are divided by 10000 and formatted with seals_txt; for example,
            // 25000 gives 2.5f. Volumes of 1000 or less are appended as the raw number.
            goodsSeales.text = "月销" + (if (it.salesVolume > 1000) itemView.context.getString(R.string.seals_txt, (it.salesVolume * 1.0 / 10000).toFloat()) else it.salesVolume)
            goodsShareCouponMoney.text = "分享赚：¥${it.commissionMoney}"

            // TextUtils.isEmpty treats null and "" alike, so the play badge appears only when a
            // video address is present.
            goodsVideoImg.visibility = if (TextUtils.isEmpty(it.videoAddress)) View.GONE else View.VISIBLE

            // If the image fails to load, the image_placeholder mipmap is shown instead.
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(RequestOptions().error(R.mipmap.image_placeholder).error(R.mipmap.image_placeholder))
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.imgUrl)
                    .into(goodsImg)
        }
    }
}
