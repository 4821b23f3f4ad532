/*
 * Click callback that receives the clicked view, its position and the item.
 */
package com.syratia.app.ui.base

import android.view.View

interface IOnItemClickListener<T> {
    fun onItemClick(view: View, position: Int, t: T)
}
