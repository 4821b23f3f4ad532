/*
 * Shows a list of goods where each row can show a check box for choosing several items. mSelectMap
 * holds the chosen entities, keyed by adapter position, and each entity's check flag drives its
 * row's icon. setSelectAll fills or empties both the map and the flags at once, and a check box
 * click toggles one row. getSelectGoodsId reads the map to build a comma-joined string of trade
 * ids. Changing isEdit or calling setNewData empties the map, so a selection never outlives the
 * edit session or the data it points into.
 */
package com.syratia.app.ui.main.person.collection

import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.util.deleteLine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions

class CollectionListAdapter(helper: LayoutHelper) : BaseVlayoutListAdapter<GoodsEntity, CollectionListAdapter.CollectionListViewHolder>(helper) {

    /**
     * Changed only by setSelectAll, so toggling single rows never updates it.
     */
    var isAll = false
        private set
    /**
     * 是否是编辑状态
     */
    var isEdit = false
        set(boolean) {
            field = boolean
            // Any assignment, on or off, clears every check flag and empties mSelectMap.
            setSelectAll(false)
        }

    /**
     * Keys are positions in mData at the time of selection, and values are the entities at those
     * positions.
     */
    val mSelectMap = ArrayMap<Int, GoodsEntity>()

    /**
     * 设置全选，或者反全选
     */
    fun setSelectAll(isAll: Boolean) {
        this.isAll = isAll
        // When isAll is true, each index is put, and keys already present are simply overwritten.
        mData.forEachIndexed { index, goodsEntity ->
            goodsEntity.check = isAll
            if (isAll) {
                mSelectMap.put(index, goodsEntity)
            }
        }
        // When isAll is false, the loop has already cleared each flag, so the map is emptied here
        // afterwards.
        if (!isAll) {
            mSelectMap.clear()
        }
        // Full refresh so every row redraws its icon and reapplies check box visibility.
        notifyDataSetChanged()
    }

    /**
     * 获取选择商品的id
     */
    fun getSelectGoodsId(): String {
        var ids = ""
        // Each id is followed by a comma, in ArrayMap key order. For example, ids a and b give
        // "a,b,", and an empty map gives an empty string.
        mSelectMap.forEach {
            ids += "${it.value.tradeId},"
        }
        return ids
    }


    override fun setNewData(data: ArrayList<GoodsEntity>?) {
        super.setNewData(data)
        // Old positions would point at rows of the new list, so the map is dropped, but the check
        // flags on the new entities are left as they are.
        mSelectMap.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_list, parent, false)
        return CollectionListViewHolder(view)
    }

    class CollectionListViewHolder(itemView: View) : BaseViewHolder<GoodsEntity>(itemView) {

        /**
         * 商品图片
         */
        private lateinit var goodsImg :ImageView
        /**
         * 商品描述
         */
        private lateinit var goodsTitle :TextView
        /**
         * 优惠券价格
         */
        private lateinit var goodsCouponPrice :TextView
        /**
         * 商品价格
         */
        private lateinit var goodsPrice :TextView
        /**
         * 商品销量
         */
        private lateinit var goodsSeales :TextView
        /**
         * 优惠券金额
         */
        private lateinit var goodsCouponMoney :TextView

        /**
         * 店铺类型图标
         */
        private lateinit var storeType :ImageView
        /**
         * 是否有短视频
         */
        private lateinit var goodsVideoImg :ImageView

        /**
         * 商品选中与否标识
         */
        lateinit var checkBox :ImageView


        override fun initView(itemView: View) {
            goodsImg = itemView.findViewById(R.id.goods_img_iv)
            checkBox = itemView.findViewById(R.id.check_box)
            storeType = itemView.findViewById(R.id.goods_store_type_iv)
            goodsVideoImg = itemView.findViewById(R.id.video_play_iv)
            goodsTitle = itemView.findViewById(R.id.goods_title_tv)
            goodsCouponPrice = itemView.findViewById(R.id.goods_coupon_price_tv)
            goodsPrice = itemView.findViewById(R.id.goods_price_tv)
            goodsSeales = itemView.findViewById(R.id.goods_seals_tv)
            goodsCouponMoney = itemView.findViewById(R.id.goods_coupon_money_tv)
            // Applied once when the holder is created, not on every bind.
            goodsPrice.deleteLine()
        }

        override fun bindData(t: GoodsEntity?, position: Int) {
            if(t==null){
                return
            }
            goodsTitle.text=t.shortTitle
            goodsCouponPrice.text="¥${t.couponPrice}"
            // toInt drops any fraction of couponMoney, so 5.8 shows as 5.
            goodsCouponMoney.text = itemView.context.getString(R.string.coupon_txt,t.couponMoney?.toInt())
            goodsPrice.text="¥${t.tradePrice}"
            // Above 1000 the volume is given in units of ten thousand: 25000 passes 2.5 to
            // seals_txt and 1500 passes 0.15, while 1000 or less is shown as the raw count.
            goodsSeales.text="月销${if (t.salesVolume>1000)  itemView.context.getString(R.string.seals_txt,(t.salesVolume/10000.0).toFloat()) else t.salesVolume}"
            checkBox.setImageResource(
                    if(t.check){
                        R.mipmap.ic_checked_selete
                    }else{
                        R.mipmap.ic_checked_unselete
                    }
            )
            goodsVideoImg.visibility = if(TextUtils.isEmpty(t.videoAddress)){
                View.GONE
            }else{
                View.VISIBLE
            }
            Glide.with(itemView.context)
                    .asBitmap()
                    .apply(
                            RequestOptions.centerCropTransform()
                            .error(R.mipmap.image_placeholder)
                            .error(R.mipmap.image_placeholder))
                    .transition(BitmapTransitionOptions().crossFade())
                    .load(t.imgUrl)
                    .into(goodsImg)
        }

        /**
         * check box may show and hide
         */
        fun isEdit(edit: Boolean) {
            checkBox.visibility = if (edit) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun convert(holder: CollectionListViewHolder, item: GoodsEntity?) {
        holder.itemView.setOnClickListener {
            // The position is read at click time, and item!! throws if the row was bound with
            // null.
            mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)
        }
        holder.checkBox.setOnClickListener {
            // If the row is already in the map, its stored entity's flag is flipped and the entry
            // removed. Otherwise the item is added and its flag flipped.
            if (mSelectMap.containsKey(holder.adapterPosition)) {
                val t = mSelectMap[holder.adapterPosition]!!
                t.check = !t.check
                // Redraws this row so bindData picks up the new flag.
                notifyItemChanged(holder.adapterPosition, t)
                mSelectMap.remove(holder.adapterPosition)
            } else {
                mSelectMap.put(holder.adapterPosition, item)
                // Same as negating item.check.
                item!!.check = if (item.check) {
                    false
                } else {
                    true
                }
                notifyItemChanged(holder.adapterPosition, item)
            }
        }
        holder.bindData(item, holder.adapterPosition)
        // Runs on every bind, so the full refresh after an isEdit change shows or hides all the
        // check boxes.
        holder.isEdit(isEdit)
    }
}
