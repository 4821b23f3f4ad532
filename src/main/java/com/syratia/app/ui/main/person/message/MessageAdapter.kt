/*
 * Shows message rows in a vlayout list and fills each one from a MsgEntity. The list adapter
 * inflates item_list_message for every row. Each time a row is bound, convert sets a click handler
 * that passes the row view, its position and the item to mItemClickListener. It then hands the
 * item to the holder's bindData. The holder finds its child views once in initView and then only
 * updates them in bindData.
 */
package com.syratia.app.ui.main.person.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.MsgEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.coorchice.library.SuperTextView

class MessageAdapter(helper: LayoutHelper) :
    BaseVlayoutListAdapter<MsgEntity, MessageAdapter.MessageViewHolder>(helper) {
    override fun convert(holder: MessageViewHolder, item: MsgEntity?) {
        // A new listener replaces the old one on every bind. It reads adapterPosition when the
        // click happens, so it reports the row's position at that moment rather than at bind time.
        holder.itemView.setOnClickListener {
            mItemClickListener?.onItemClick(
                holder.itemView,
                holder.adapterPosition,
                item!!
            )
        }
        holder.bindData(item, holder.adapterPosition)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_message, parent, false)
        )
    }

    /**
     * The lateinit views are assigned only in initView. Calling bindData before initView would
     * throw UninitializedPropertyAccessException.
     */
    class MessageViewHolder(val view: View) : BaseViewHolder<MsgEntity>(view) {

        private lateinit var msgTypeIv: ImageView
        private lateinit var msgTime: TextView
        private lateinit var msgTitle: TextView
        private lateinit var msgDes: TextView
        private lateinit var red_point_tv: SuperTextView
        override fun initView(itemView: View) {
            msgTypeIv = itemView.findViewById(R.id.msg_type_iv)
            msgTime = itemView.findViewById(R.id.msg_time_tv)
            msgTitle = itemView.findViewById(R.id.msg_title_tv)
            msgDes = itemView.findViewById(R.id.msg_des_tv)
            red_point_tv = itemView.findViewById(R.id.red_point_tv)
        }

        override fun bindData(t: MsgEntity?, position: Int) {
            // A null item leaves every view as the previous bind set it.
            if (t != null) {
                // GONE rather than INVISIBLE, so a message whose state is not 0 gives up the dot's
                // space.
                red_point_tv.visibility = if (t.state == 0) View.VISIBLE else View.GONE
                msgTypeIv.setImageResource(
                    when (t.type) {
                        // Only type 0 gets the commission icon. Every other value, for example 1
                        // or 7, falls through to the withdraw icon.
                        0 -> R.mipmap.ic_commission
                        else -> R.mipmap.ic_withdraw
                    }
                )
                msgTime.text = t.createTime
                msgTitle.text = t.title
                msgDes.text = t.typeName

            }
        }

    }

}
