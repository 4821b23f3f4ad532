package com.syratia.app.ui.main.person

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.User
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.person.collection.CollectionFragment
import com.syratia.app.ui.main.person.commission.CommissionFragment
import com.syratia.app.ui.main.person.message.MessageFragment
import com.syratia.app.ui.main.person.order.MyOrderFragment
import com.syratia.app.ui.main.person.settings.SettingFragment
import com.syratia.app.ui.main.person.share.ShareFragment
import com.syratia.app.ui.main.person.team.TeamFragment
import com.syratia.app.ui.main.person.wallet.WalletFragment

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The "Me" tab of MainFragment, shown only with a signed-in user: the user's name, avatar, invite
 * code and earnings, and the entries to the personal pages. Pages are started on MainFragment,
 * like the other tabs do; settings with startForResult so that MainFragment gets the logout (101)
 * and password-changed (102) results.
 */
class PersonFragment : BaseFragment(), UserManager.IUserInfoObserver {

    override fun getRootViewLayoutId(): Int = R.layout.fragment_person

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        intArrayOf(
            R.id.person_message_btn, R.id.person_setting_btn, R.id.person_wallet_item,
            R.id.person_commission_item, R.id.person_order_item, R.id.person_team_item,
            R.id.person_collection_item, R.id.person_invite_item
        ).forEach { view!!.findViewById<View>(it).setOnClickListener(this) }
    }

    override fun initializedData() {
        // Removed again in onDestroyView, since onChange writes into the view.
        UserManager.addUserInfoObserver(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the tab shows (after a login too): the stored user at once, then the server's.
        if (view != null) showUser(UserManager.getUser())
        UserManager.fetchUserInfo()
    }

    override fun onChange(user: User) {
        if (view != null) showUser(user)
    }

    override fun onDestroyView() {
        UserManager.removeUserInfoObserver(this)
        super.onDestroyView()
    }

    private fun showUser(user: User?) {
        val root = view!!
        root.findViewById<TextView>(R.id.person_name_tv).text =
            if (user?.nickname.isNullOrEmpty()) user?.mobile else user?.nickname
        root.findViewById<TextView>(R.id.person_invite_code_tv).text =
            if (user == null) "" else "邀请码: ${user.inviteCode ?: ""}"
        root.findViewById<TextView>(R.id.person_balance_tv).text = "￥${user?.balance ?: 0.0}"
        root.findViewById<TextView>(R.id.person_month_revenue_tv).text =
            "￥${user?.userMonthRevenue ?: ""}"
        root.findViewById<TextView>(R.id.person_team_revenue_tv).text =
            "￥${user?.teamMonthEstimateRevenue ?: ""}"
        Glide.with(this).asBitmap().load(user?.avatar)
            .apply(RequestOptions.placeholderOf(R.mipmap.image_placeholder))
            .into(root.findViewById<CircleImageView>(R.id.person_avatar_iv))
    }

    override fun onClick(v: View?) {
        val main = parentFragment as MainFragment
        when (v?.id) {
            R.id.person_message_btn ->
                main.start(if (checkLogin()) MessageFragment.newInstance() else LoginFragment.newInstance())
            R.id.person_setting_btn -> main.startForResult(SettingFragment.newInstance(), REQUEST_SETTINGS)
            R.id.person_wallet_item -> main.start(WalletFragment.newInstance())
            R.id.person_commission_item -> main.start(CommissionFragment.newInstance())
            R.id.person_order_item -> main.start(MyOrderFragment.newInstance())
            // No member id: the signed-in user's own team.
            R.id.person_team_item -> main.start(TeamFragment.newInstance(null))
            R.id.person_collection_item -> main.start(CollectionFragment.newInstance())
            R.id.person_invite_item -> main.start(ShareFragment.newInstance())
        }
    }

    companion object {
        /** MainFragment.onFragmentResult looks only at the result code, not at this one. */
        private const val REQUEST_SETTINGS = 100

        fun newInstance(): PersonFragment = PersonFragment()
    }
}
