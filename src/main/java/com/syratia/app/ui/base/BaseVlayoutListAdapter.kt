/*
 * Serves a list of T items as one vlayout DelegateAdapter section, using the given LayoutHelper
 * and a single view type. Items live in mData, which setNewData, addData and clearData change
 * before calling notifyDataSetChanged. Binding passes each position's item to the subclass's
 * convert.
 */
package com.syratia.app.ui.base

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

/**
 * T: 对应每个item绑定的数据类型即Bean
 * VH: 对应的ViewHolder, 继承自[BaseViewHolder]
 * */
abstract class BaseVlayoutListAdapter<T, VH : BaseViewHolder<T>>(
    val helper: LayoutHelper,
    data: ArrayList<T>? = null,
    private val viewType: Int = 0
) : DelegateAdapter.Adapter<VH>() {

    /**
     * A passed list is held without copying, so the methods below also change the caller's list.
     */
    protected var mData: ArrayList<T> = data?: arrayListOf()

    protected abstract fun convert(holder: VH, item: T?)
    /**
     * 指定布局辅助[LayoutHelper]
     * */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return helper
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, getItem(position))
    }

    open fun setNewData(data: ArrayList<T>?) {
        mData.clear()
        // Null or empty input leaves the list empty, but the adapter still refreshes.
        if(data != null && data.isNotEmpty()) mData.addAll(data)
        notifyDataSetChanged()
    }

    open fun addData(data: ArrayList<T>?) {
        if(data != null && data.isNotEmpty()){
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    /**
     * A position at or past the end returns null instead of throwing, so convert must handle a
     * null item.
     */
    fun getItem(position: Int): T? = if (position < mData.size) mData[position] else null

    fun forName(className:String):Class<*>?{
        var c:Class<*>? = null
        try {
            // Returns null when the class is not found, after printing the stack trace.
            c = Class.forName(className)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return c
    }

    var mItemClickListener: IOnItemClickListener<T>? = null
}
