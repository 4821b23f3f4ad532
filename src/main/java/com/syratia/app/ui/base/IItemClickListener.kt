/*
 * Click callback that receives a single item, which may be null.
 */
package com.syratia.app.ui.base

interface IItemClickListener<T> {
    fun onItemClick(t: T?)
}
