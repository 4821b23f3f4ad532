/*
 * Binds one BillEntity into a bill row: initView looks up the title, date, amount and icon views
 * once, and bindBill fills them. bindData is left empty, so the adapter must call bindBill
 * directly.
 */
package com.syratia.app.ui.main.person.wallet.bill

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.data.models.BillEntity
import com.syratia.app.data.models.BillModel
import com.syratia.app.ui.base.BaseViewHolder

class BillListViewHolder(itemView: View) : BaseViewHolder<BillModel>(itemView) {
    private var mTitleView: TextView?=null
    private var mDateTimeView: TextView?=null
    private var mMoneyView:TextView?=null
    private var typeIv: ImageView?=null
    /**
     * The views stay nullable, and every later write goes through a safe call.
     */
    override fun initView(itemView: View) {
        mTitleView=itemView.findViewById(R.id.bill_title_tv)
        mDateTimeView=itemView.findViewById(R.id.bill_date_tv)
        mMoneyView=itemView.findViewById(R.id.money_tv)
        typeIv=itemView.findViewById(R.id.list_type_iv)
    }

    /**
     * Rows are bound through bindBill with a single BillEntity instead.
     */
    override fun bindData(t: BillModel?, position: Int) {

    }

    fun  bindBill(t: BillEntity?) {
        // A null entity leaves the row showing whatever a recycled view already held.
        if(null!=t){
            mTitleView?.run {
                text=t.categoryName
            }
            mDateTimeView?.run {
                text=t.createTime
            }
            mMoneyView?.run {
                // Only categoryId 1 gets "+"; for example, amount 5 shows "+5" for category 1 and
                // "-5" for any other category.
                text=if(t.categoryId==1)
                    "+"+t.amount
                else "-"+t.amount
            }
            typeIv?.run {
                setImageResource(if(t.categoryId==1)R.mipmap.ic_commission else R.mipmap.ic_withdraw)
            }
        }
    }

}
