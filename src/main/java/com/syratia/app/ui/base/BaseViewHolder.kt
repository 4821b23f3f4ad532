/*
 * Sets up its views once at construction, then binds one T item per position.
 */
package com.syratia.app.ui.base

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * [T]绑定数据的实例类型!
 * */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * This runs inside the superclass constructor, so subclass fields with initializers are not
     * yet set when initView executes.
     */
    init {
        initView(itemView)
    }

    protected abstract fun initView(itemView: View)
    abstract fun bindData(t: T?, position: Int)
}
