/*
 * Looks up history_name once in initView and sets it to the keyword on every bindData, so initView
 * must run before bindData.
 */
package com.syratia.app.ui.main.index.sarch

import android.view.View
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.ui.base.BaseViewHolder

class SearchHistoryViewHolder(itemView: View): BaseViewHolder<String>(itemView) {

    private lateinit var historyName:TextView
    override fun initView(itemView: View) {
        historyName = itemView.findViewById(R.id.history_name)
    }

    override fun bindData(t: String?, position: Int) {
        historyName.text = t
    }

}
