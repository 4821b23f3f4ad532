/*
 * Lets the user withdraw wallet balance to a bound payout account, using the balance, account and
 * withdraw-apply calls on DataManager. On first data load it fetches the balance and the account,
 * and each call shows a loading dialog until it finishes. A text watcher keeps the amount field to
 * a money format and colours the submit button by whether the field is empty. Submitting needs a
 * loaded account and balance: without an account it opens BindAlipayFragment, and after a
 * successful withdrawal it reloads the balance and clears the field.
 */
package com.syratia.app.ui.main.person.wallet

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.BankEntity
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_withdrawals.*

class WithdrawalsFragment : BaseFragment() {

    companion object {
        fun newInstance() = WithdrawalsFragment()
    }

    // Set only by a successful loadAccount, and stays null if that response has no data; while
    // null, doWithdrawals opens the binding screen instead of submitting.
    private var mAccountInfo: BankEntity? = null

    override fun getRootViewLayoutId() = R.layout.fragment_withdrawals

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener {
            pop()
        }

        money_box_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 以小数点开头时自动补 0
                if (money_box_et.text.toString().trim() != "") {
                    // A leading dot gets a zero in front, so ".5" becomes "0.5" and the cursor
                    // moves to the end.
                    if (money_box_et.text.toString().trim().substring(0, 1) == ".") {
                        money_box_et.setText("0" + money_box_et.text.toString().trim())
                        money_box_et.setSelection(money_box_et.text.trim().length)
                    }
                }
                // The button colour depends on the untrimmed length, so a field with only spaces
                // still counts as filled.
                if (s.toString().length > 0) {
                    just_btn.setSolid(getResColor(R.color.colorPrimary))
                } else {
                    just_btn.setSolid(Color.parseColor("#cccccc"))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 最多保留两位小数
                var s = s
                if (s.toString().contains(".")) {
                    // Digits after the dot are cut to two: for "12.345" the dot is at index 2, and
                    // 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34".
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1)
                        money_box_et.setText(s)
                        money_box_et.setSelection(s.length)
                    }
                }

                // 以 0 开头时后面只能跟小数点
                if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
                    // A leading zero may be followed only by a dot, so "05" is cut back to "0",
                    // while "0.5" is left as it is.
                    if (s.toString().substring(1, 2) != ".") {
                        money_box_et.setText(s.subSequence(0, 1))
                        money_box_et.setSelection(1)
                    }
                }
            }
        })

        withdrawals_all_tv.setOnClickListener {
            // This does nothing until loadBalance succeeds; setting the text runs the watcher
            // rules above.
            allBalance?.let {
                money_box_et.setText(it)
            }
        }

        just_btn.setOnClickListener {
            doWithdrawals()
        }
    }

    private fun doWithdrawals() {

        if (mAccountInfo == null) {
            // Request code 200 is used, and the account passed here is null.
            startForResult(BindAlipayFragment.newInstance(mAccountInfo), 200)
            return
        }

        mAccountInfo?.let { info ->
            if (TextUtils.isEmpty(allBalance)) {
                return
            }
            val amount = money_box_et.text.toString()
            if (TextUtils.isEmpty(amount)) {
                showToast("提现金额不能为空")
                return
            }
            // Both values are compared as floats: with a balance of "100", an amount of "100.5" is
            // refused and "100" goes through.
            if(amount.toFloat() > allBalance!!.toFloat()){
                showToast("提现金额不能大于余额")
                return
            }

            showLoadingDialog()
            // The token, account and real name are unwrapped with !!, and the account type is sent
            // as a string.
            addDisposable(DataManager.ins.withdrawDepositApply(UserManager.getToken()!!, info.account!!, amount, info.type.toString(), info.realName!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        closeLoadingDialog()
                    }
                    .subscribe({
                        // The server message is shown whether or not the request succeeded; only a
                        // success reloads the balance and empties the field.
                        showToast(it.msg)
                        if (it.isSuccessful()) {
                            loadBalance()
                            money_box_et.setText("")
                        }
                    }, {
                        showToast(it.message)
                    })
            )
        }
    }

    override fun initializedData() {
        // The two requests run at the same time, and each one opens and closes the loading dialog
        // on its own.
        loadBalance()
        loadAccount()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    private fun loadAccount() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getPuserBank(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    closeLoadingDialog()
                }
                .subscribe({
                    if (it.isSuccessful()) {
                        // The account is stored on any success, even one with null data, which
                        // keeps the binding path active.
                        mAccountInfo = it.data
                        if (it.dataIsNotNull()) {
                            withdrawals_account.text = "支付宝：" + it.data!!.account
                        }
                    }
                }, {
                    showToast(it.message)
                })
        )
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {

    }

    //全部金额
    private var allBalance: String? = null

    private fun loadBalance() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getBalance(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    closeLoadingDialog()
                }
                .subscribe({
                    if (it.isSuccessful()) {
                        allBalance = it.data
                        // The balance is shown in its own coloured span between a fixed prefix and
                        // suffix.
                        user_blanch_tv.text = SimplifySpanBuild("可提现金额：")
                                .append(SpecialTextUnit(it.data).setTextColor(Color.parseColor("#1ba8ee")))
                                .append(" 元")
                                .build()
                        allBalance?.let {
                            // The tip is hidden once the balance reaches 50 or more: "30" shows it
                            // and "50.00" hides it.
                            if (it.toFloat() >= 50) {
                                tip_tv.gone()
                            } else {
                                tip_tv.visiable()
                            }
                        }
                    } else {
                        showToast(it.msg)
                    }
                }, {
                    showToast(it.message)
                })
        )
    }
}
