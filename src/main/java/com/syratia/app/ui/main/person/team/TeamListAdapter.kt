/*
 * Inflates item_team_list rows into TeamListViewHolder and binds one TeamEntity to each. Row taps
 * are forwarded to mItemClickListener along with the row's position.
 */
package com.syratia.app.ui.main.person.team

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.TeamEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class TeamListAdapter(helper: LayoutHelper) :
    BaseVlayoutListAdapter<TeamEntity, TeamListViewHolder>(helper) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamListViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_team_list, parent, false)
        return TeamListViewHolder(itemView)
    }

    override fun convert(holder: TeamListViewHolder, item: TeamEntity?) {
        // The listener is replaced on every bind, so it always holds the item currently shown.
        // adapterPosition is read at tap time rather than at bind time.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mItemClickListener?.onItemClick(holder.itemView, holder.adapterPosition, item!!)
            }
        })
        holder.bindData(item, holder.adapterPosition)
    }
}
