/*
 * Fills one list row of a goods list from a GoodsEntity. initView looks up every child view once
 * and calls deleteLine on the original-price text. bindData then writes the titles and prices,
 * shows the video icon only when the entity has a video address, and loads the product image with
 * Glide. All view fields are lateinit, so initView must run before bindData.
 */
package com.syratia.app.ui.main.brand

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

class BrandViewHolder(itemView: View) : BaseViewHolder<GoodsEntity>(itemView) {

    private lateinit var goodsImg: ImageView
    private lateinit var goodsVideoImg: ImageView//是否有视频图标
    private lateinit var storeType: ImageView//淘宝天猫
    private lateinit var goodsTitle: TextView//标题
    private lateinit var goodsCouponPrice: TextView//券后价格
    private lateinit var goodsPrice: TextView//商品原价
    private lateinit var goodsSeales: TextView//销量
    private lateinit var goodsCouponMoney: TextView//优惠券价格
    private lateinit var goodsShareCouponMoney: TextView//分享赚金额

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
        goodsPrice.deleteLine()
    }

    /**
     * A null entity skips all updates, so the row keeps whatever an earlier bind put there.
     */
    override fun bindData(t: GoodsEntity?, position: Int) {
        t?.let {//商品信息

            goodsTitle.text = it.shortTitle//标题----
            goodsCouponPrice.text = "¥" + it.couponPrice//券后价格
            // The coupon amount goes through toInt before formatting, and a null couponMoney
            // passes null as the format argument.
            goodsCouponMoney.text = itemView.context.getString(R.string.coupon_txt, it.couponMoney?.toInt())//优惠券金额
            goodsPrice.text = "¥" + it.tradePrice//原价
            // Counts above 1000 are divided by 10000 and formatted through seals_txt, so 25000
            // becomes 2.5 and 1500 becomes 0.15. Counts of 1000 or less are shown as the raw
            // number.
            goodsSeales.text = "月销" + (if (it.salesVolume > 1000) itemView.context.getString(R.string.seals_txt, (it.salesVolume * 1.0 / 10000).toFloat()) else it.salesVolume)
            goodsShareCouponMoney.text = "分享赚：¥${it.commissionMoney}"
            //商品图片
            goodsVideoImg.visibility = if (TextUtils.isEmpty(it.videoAddress)) View.GONE else View.VISIBLE
            // The same placeholder image is shown while loading and on error, and the loaded
            // bitmap cross-fades in over it.
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(RequestOptions()
                            .placeholder(R.mipmap.image_placeholder)
                            .error(R.mipmap.image_placeholder))
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(it.imgUrl)
                    .into(goodsImg)

        }
    }
}
