/*
 * Header view holder for String items whose initView and bindData are empty, so it binds nothing.
 */
package com.syratia.app.ui.main.person.wallet.bill

import android.view.View

import com.syratia.app.ui.base.BaseViewHolder

class BillListHeaderViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
    override fun initView(itemView: View) {

    }

    override fun bindData(t: String?, position: Int) {
    }

}
