/*
 * Shows the user's balance and routes the withdrawal button to either the withdrawal screen or the
 * account-binding screen. The fragment observes user info from initializedData until
 * onDestroyView; each time it becomes visible it asks UserManager to refetch, and onChange writes
 * the new balance. loadAccount first queries the saved account: a successful reply with data opens
 * WithdrawalsFragment, and one without data opens BindAlipayFragment in binding mode.
 */
package com.syratia.app.ui.main.person.wallet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.User
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.main.person.wallet.bill.MyBillFragment
import com.coorchice.library.SuperTextView
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

class WalletFragment:BaseFragment(),UserManager.IUserInfoObserver {


    override fun getRootViewLayoutId(): Int = R.layout.fragment_wallet

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<SuperTextView>(R.id.my_bill_btn).setOnClickListener { start(MyBillFragment.newInstance()) }
        view!!.findViewById<SuperTextView>(R.id.withdrawals_btn).setOnClickListener { loadAccount() }

    }

    override fun initializedData() {
        UserManager.addUserInfoObserver(this)
    }

    override fun onClick(view: View?) {
    }

    override fun onChange(user: User) {
        val balance = view!!.findViewById<TextView>(R.id.user_blanch_tv)
        // Prefixes a space and the yuan sign to the balance's string form, so a balance whose
        // string form is 25 shows " ￥25".
        balance.text = " ￥"+user.balance
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        UserManager.fetchUserInfo()
    }

    override fun onDestroyView() {
        // Removed before super so onChange, which dereferences view, is not called once the view
        // is gone.
        UserManager.removeUserInfoObserver(this)
        super.onDestroyView()
    }

    private fun loadAccount() {
        showLoadingDialog()

        addDisposable(DataManager.ins.getPuserBank(UserManager.getToken()!!).observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe( {
            // A reply that is not successful opens nothing and shows no message; only an error
            // from the stream reaches the toast.
            if(it.isSuccessful()) {
                if(it.dataIsNotNull()) {
                   start(WithdrawalsFragment.newInstance())
                }else {
                    start(BindAlipayFragment.newInstance(null))
                }
            }
        }, {
            showToast(it.message)
        }));
    }

    companion object {


        fun newInstance():WalletFragment {
            return WalletFragment()
        }
    }

}
