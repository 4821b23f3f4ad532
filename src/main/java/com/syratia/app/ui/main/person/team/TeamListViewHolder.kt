/*
 * Caches the six row views once in initView, then fills them in bindData. Counts and sums get a
 * fixed label, and the avatar is loaded through Glide as a bitmap with a cross-fade. A null item
 * leaves every view unchanged, so a recycled row keeps showing its previous member.
 */
package com.syratia.app.ui.main.person.team

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.models.TeamEntity
import com.syratia.app.ui.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions

class TeamListViewHolder(itemView: View) : BaseViewHolder<TeamEntity>(itemView) {

    private lateinit var teamHeaderView: ImageView
    private lateinit var userName: TextView
    private lateinit var teamPeople: TextView
    private lateinit var userPhone: TextView
    private lateinit var userSeals: TextView
    private lateinit var userMoney: TextView

    override fun initView(itemView: View) {
        this.teamHeaderView = itemView.findViewById(R.id.team_header)
        this.userName = itemView.findViewById(R.id.user_name_tv)
        this.teamPeople = itemView.findViewById(R.id.user_team_people)
        this.userPhone = itemView.findViewById(R.id.user_phone_tv)
        this.userSeals = itemView.findViewById(R.id.user_team_seals_tv)
        this.userMoney = itemView.findViewById(R.id.user_team_money_tv)
    }

    override fun bindData(t: TeamEntity?, position: Int) {
        t?.let {
            userName.text = it.nickname
            // For example, a teamPersonNum of 5 shows 团队（5人）.
            teamPeople.text = "团队（${it.teamPersonNum}人）"
            userPhone.text = "电话：${it.mobile}"
            userSeals.text = "月团队销量：${it.teamMonthOrdernum}"
            userMoney.text = "月团队奖励：${it.teamMonthBonus}"
            // Glide.with(view) ties the request to that view's lifecycle, and into() replaces any
            // earlier load still pending on a recycled ImageView.
            Glide.with(teamHeaderView)
                .asBitmap()
                .transition(BitmapTransitionOptions().crossFade())
                .load(it.avatar)
                .into(teamHeaderView)
        }

    }

}
