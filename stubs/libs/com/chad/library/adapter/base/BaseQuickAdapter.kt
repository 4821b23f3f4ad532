// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): only the members this app calls.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Shows [data] with one [layoutResId] row per item, bound by [convert], followed by the footer
 * views in the order they were added.
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int, data: MutableList<T>? = null) :
    RecyclerView.Adapter<K>() {

    var data: MutableList<T> = data ?: ArrayList()
        private set

    private val footers = ArrayList<View>()

    protected abstract fun convert(helper: K, item: T)

    fun setNewData(data: MutableList<T>?) {
        this.data = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun addFooterView(footer: View?) {
        footer ?: return
        footers.add(footer)
        notifyItemInserted(data.size + footers.size - 1)
    }

    override fun getItemCount(): Int = data.size + footers.size

    override fun getItemViewType(position: Int): Int =
        if (position < data.size) ITEM_VIEW else FOOTER_VIEW + position - data.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val view = if (viewType >= FOOTER_VIEW) footers[viewType - FOOTER_VIEW]
        else LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return BaseViewHolder(view) as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (position < data.size) convert(holder, data[position])
    }

    private companion object {
        const val ITEM_VIEW = 0
        const val FOOTER_VIEW = 0x100000
    }
}
