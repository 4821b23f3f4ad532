/*
 * Lists share images and marks at most one as checked. The selected index is kept in lastSelect,
 * and each item's checked flag is rewritten from it on bind. Row taps go to the listener given to
 * setResultListener, while checkbox taps move the selection.
 */
package com.syratia.app.ui.details

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.syratia.app.R
import com.syratia.app.data.models.ShareImageItem

import java.util.ArrayList

class ShareGoodsAdapter(val datas: ArrayList<ShareImageItem>) : RecyclerView.Adapter<ShareGoodsViewHolder>() {
    /**
     * This is null until setResultListener is called, so row taps before then do nothing.
     */
    private var mSelectClick: ((ShareImageItem, Int) -> Unit)? = null
    /**
     * Index into datas of the selected item, starting at the first one.
     */
    var lastSelect = 0

    override fun onBindViewHolder(holder: ShareGoodsViewHolder, position: Int) {
        var item = datas[position]
        holder.itemView.setOnClickListener {
            mSelectClick?.invoke(item, position)
        }

        holder.checkBox?.setOnClickListener {
            lastSelect = position
            // Every row is rebound so the previously selected item gets unchecked; for example,
            // tapping row 2 while row 0 is selected rebinds row 0 with checked false.
            notifyDataSetChanged()
        }

        // The flag is overwritten on every bind, so lastSelect, not the item, decides which item
        // is checked.
        item.checked = lastSelect == position
        holder.bindData(item, holder.adapterPosition)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareGoodsViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_img, parent, false)
        return ShareGoodsViewHolder(view)
    }

    override fun getItemCount(): Int = datas.size

    fun setResultListener(listener: ((ShareImageItem, Int) -> Unit)) {
        mSelectClick = listener
    }

}
