/*
 * Shows the posters in a list where one item at a time is marked checked, at index lastSelect.
 * Tapping an item's checkbox moves that mark and rebinds every row. Tapping the row itself passes
 * the poster and its position to the listener set through setResultListener.
 */
package com.syratia.app.ui.main.person.share

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.syratia.app.R
import com.syratia.app.data.models.PosterEntity

class ShareBigImageAdapter(val datas:ArrayList<PosterEntity>,val shareUrl:String?) :RecyclerView.Adapter<ShareBigImageViewHolder>(){

    /**
     * Starts at 0, so the first poster is checked. The hosting fragment reads it to find which row
     * to render and share.
     */
    var lastSelect = 0
    private var mSelectClick:((PosterEntity,Int)->Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareBigImageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_share_big_img,parent,false)
        return ShareBigImageViewHolder(itemView,shareUrl!!)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ShareBigImageViewHolder, position: Int) {
        val data = datas[position]
        holder.itemView.setOnClickListener{
            mSelectClick?.invoke(data,position)
        }
        holder.mCheckBox?.setOnClickListener{
            lastSelect  = position
            notifyDataSetChanged()
        }
        // The checked flag is recomputed on every bind instead of being kept per item. For
        // example, after a tap at position 2 the full rebind sets checked to true only for item 2
        // and false for all other items.
        data.checked = lastSelect == position
        holder.bindData(data,holder.adapterPosition)
    }

    fun setResultListener(listener:(PosterEntity,Int)->Unit){
        this.mSelectClick = listener
    }

}
