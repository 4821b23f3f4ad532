/*
 * Holds one category row. bindData stores the row's position and name, and showStatus, called
 * after it, shows the selection indicator only when that position equals the selected one.
 */
package com.syratia.app.ui.main.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.util.gone
import com.syratia.app.util.visiable

class FilterCategoryListViewHolder(itemView: View) :
    BaseViewHolder<String>(itemView) {

    lateinit var textName: TextView
    lateinit var statusIv: ImageView
    private var mPos = 0

    override fun initView(itemView: View) {
        textName = itemView.findViewById(R.id.category_name)
        statusIv = itemView.findViewById(R.id.select_status)
    }

    override fun bindData(t: String?, position: Int) {
        mPos = position
        textName.text = t
        // Only position 0 skips the hide here; showStatus settles the indicator for every row
        // afterward.
        if(position != 0)
            statusIv.gone()
    }

    fun showStatus(lastSelectPos: Int) {
        if (mPos == lastSelectPos){
            statusIv.visiable()
        }else{
            statusIv.gone()
        }
    }
}
