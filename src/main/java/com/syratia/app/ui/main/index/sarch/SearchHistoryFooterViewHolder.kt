/*
 * Holds the clear-history footer row, which has no views to look up or bind.
 */
package com.syratia.app.ui.main.index.sarch

import android.view.View

import com.syratia.app.ui.base.BaseViewHolder

class SearchHistoryFooterViewHolder(itemView: View): BaseViewHolder<String>(itemView){

    override fun initView(itemView: View) {
    }

    override fun bindData(t: String?, position: Int) {
    }

}
