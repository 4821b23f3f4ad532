/*
 * Fills one order row. initView looks up the row's views and caches them in the lateinit fields,
 * and bindData copies the order's image, shop name, creation time, title, paid amount, estimate
 * and status into them. Because bindData writes through those fields, initView must have run on
 * the same holder first.
 */
package com.syratia.app.ui.main.person.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.models.OrderEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class OrderListViewHolder(itemView: View) : BaseViewHolder<OrderEntity>(itemView) {

    private lateinit var goodsImage: ImageView

    private lateinit var storeName: TextView

    private lateinit var creatTime: TextView

    private lateinit var goodsTitle: TextView

    private lateinit var goodsCouponPrice: TextView

    private lateinit var goodsPrice: TextView

    private lateinit var preMoney: TextView

    private lateinit var orderStatus: TextView

    override fun initView(itemView: View) {
        goodsImage = itemView.findViewById(R.id.goods_img_iv)
        storeName = itemView.findViewById(R.id.store_name)
        creatTime = itemView.findViewById(R.id.create_datetime)
        goodsTitle = itemView.findViewById(R.id.goods_title_tv)
        goodsCouponPrice = itemView.findViewById(R.id.coupon_price_tv)
        goodsPrice = itemView.findViewById(R.id.goods_price_tv)
        preMoney = itemView.findViewById(R.id.pre_money_tv)
        orderStatus = itemView.findViewById(R.id.order_status)
    }

    override fun bindData(t: OrderEntity?, position: Int) {
        // A null item returns without touching the views, so a recycled row keeps whatever the
        // previous order showed.
        t?.let {
            // The image is decoded as a bitmap, center-cropped, replaced by the placeholder if
            // loading fails, and cross-faded in; Glide.with ties the request to the item view's
            // context.
            Glide.with(itemView.context).asBitmap()
                    .apply(RequestOptions.centerCropTransform().error(R.mipmap.image_placeholder).error(R.mipmap.image_placeholder))
                    .transition(BitmapTransitionOptions().crossFade()).load(it.tradeImg).into(goodsImage)
            storeName.text = it.shopName
            creatTime.text = it.createTime
            // Amounts are shown as a ￥ sign joined to the raw value, with no number formatting.
            goodsCouponPrice.text = "￥" + it.payAmount
            preMoney.text = "￥" + it.effectEstimate
            goodsTitle.text = it.tradeTitle
            orderStatus.text = it.status

        }
    }
}
