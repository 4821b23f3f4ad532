/*
 * Binds goods items into BrandViewHolder rows inflated from item_brand_list for the vlayout list,
 * and passes row taps to mItemClickListener with the row's adapter position and item.
 */
package com.syratia.app.ui.main.brand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter

//品牌商品列表
class BrandListAdapter(helper: LayoutHelper) : BaseVlayoutListAdapter<GoodsEntity, BrandViewHolder>(helper)
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder
    {

        return BrandViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_brand_list, parent, false))
    }

    override fun convert(holder: BrandViewHolder, item: GoodsEntity?)
    {
        holder.run {

            // The click listener is set again on every bind; item!! throws on a tap if the bound
            // item was null.
            itemView.setOnClickListener(View.OnClickListener {

                mItemClickListener?.onItemClick(this.itemView, this.adapterPosition, item!!)

            })

            // bindData gets the adapter position as it stands at bind time.
            bindData(item, this.adapterPosition)

        }

    }

}
