/*
 * Collects a real name, account, phone number and SMS code to register or edit a withdrawal
 * account. A BankEntity passed under the "bank" argument switches the screen into edit mode:
 * initializedData prefills the fields and retitles the toolbar, and the confirm button routes to
 * doUpdate instead of doBinding. Both submit paths check the four fields in the same order, send
 * them through updatePuserBank, and close the loading dialog in doFinally whether the request
 * succeeds or fails. getVerifyCode starts the countdown view only after a successful reply.
 */
package com.syratia.app.ui.main.person.wallet

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.BankEntity
import com.syratia.app.ui.base.BaseFragment
import com.belvolix.base.views.CountDownView
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

class BindAlipayFragment:BaseFragment() {

    /**
     * Last phone number read from the form; each submit or code request overwrites it before use.
     */
    private var phone = ""
    /**
     * Non-null means edit mode; it stays null when newInstance received no entity, because then no
     * arguments bundle is set.
     */
    private var bank:BankEntity?=null
    override fun getRootViewLayoutId(): Int =R.layout.fragment_bind_alipay

    override fun parseArguments(extras: Bundle?) {
        bank = extras?.getParcelable("bank")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // Only in binding mode opened from WithdrawalsFragment does back skip to
            // WalletFragment, keeping WalletFragment itself on the stack (false); edit mode always
            // pops once.
            if(bank==null) {
                if(preFragment is WithdrawalsFragment) {
                    popTo(WalletFragment::class.java,false)
                }else pop()
            }else pop()
        }
        view!!.findViewById<CountDownView>(R.id.countdown_tv).setOnClickListener { getVerifyCode() }
        view!!.findViewById<TextView>(R.id.just_btn).setOnClickListener {
            if(bank!=null) {
                doUpdate()
            }else doBinding()
        }
    }

    /** 更新  当this.bank!=null 触发  其他仍是绑定*/
    private fun doUpdate() {
        val realName = view!!.findViewById<EditText>(R.id.real_name).text.toString()
        // Checks stop at the first empty field, so each tap shows at most one toast, in the order
        // name, account, phone, code.
        if(TextUtils.isEmpty(realName)) {
            showToast("姓名不能为空")
            return
        }
        val account = view!!.findViewById<EditText>(R.id.alipay_account).text.toString()
        if(TextUtils.isEmpty(account)) {
            showToast("帐号不能为空")
            return
        }
        this.phone = view!!.findViewById<EditText>(R.id.phone_et).text.toString()
        if(TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空")
            return
        }
        val verifyCode = view!!.findViewById<EditText>(R.id.verify_code_et).text.toString()
        if(TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空")
            return
        }
        showLoadingDialog()
        // Sends type 1 with a fixed channel label; on success the caller receives RESULT_OK with
        // no data before this fragment pops, and the server message is shown whether or not it
        // succeeded.
        addDisposable(DataManager.ins.updatePuserBank(UserManager.getToken()!!,1,account,realName,"支付宝",phone,verifyCode).observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe( {
            showToast(it.msg)
            if(it.isSuccessful()) {
                setFragmentResult(Activity.RESULT_OK,null)
                pop()
            }

        },  {
            showToast(it.message)
        }))
    }

    private fun doBinding() {
        val realName = view!!.findViewById<EditText>(R.id.real_name).text.toString()
        if(TextUtils.isEmpty(realName)) {
            showToast("姓名不能为空")
            return
        }
        val account = view!!.findViewById<EditText>(R.id.alipay_account).text.toString()
        if(TextUtils.isEmpty(account)) {
            showToast("帐号不能为空")
            return
        }
        this.phone = view!!.findViewById<EditText>(R.id.phone_et).text.toString()
        if(TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空")
            return
        }
        val verifyCode = view!!.findViewById<EditText>(R.id.verify_code_et).text.toString()
        if(TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空")
            return
        }
        showLoadingDialog()
        // Same request as doUpdate, but the server message is shown only on failure, so a success
        // pops silently.
        addDisposable(DataManager.ins.updatePuserBank(UserManager.getToken()!!,1,account,realName,"支付宝",phone,verifyCode).observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe( {
            if(it.isSuccessful()) {
                setFragmentResult(Activity.RESULT_OK,null)
                pop()
            }else showToast(it.msg)

        },  {
            showToast(it.message)
        }))
    }

    private fun getVerifyCode() {
        this.phone = view!!.findViewById<EditText>(R.id.phone_et).text.toString()
        if(TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空")
            return
        }
        showLoadingDialog()
        // Only the phone number is sent here, and the countdown starts only after the server
        // reports success.
        addDisposable(DataManager.ins.getSimpleVerifyCode(phone).observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe( {
            if(it.isSuccessful()) {
                view!!.findViewById<CountDownView>(R.id.countdown_tv).startTimer()
            }else showToast(it.msg)
        },  {
            showToast(it.message)
        }))
    }

    override fun initializedData() {
        // Reads the argument again from the bundle; bankMobile fills the phone field but the code
        // field stays empty, so an edit still needs a fresh code.
        bank = arguments?.getParcelable("bank")
        bank?.apply {
            view!!.findViewById<TextView>(R.id.toolbar_title).setText("修改支付宝")
            view!!.findViewById<EditText>(R.id.real_name).setText(realName)
            view!!.findViewById<EditText>(R.id.alipay_account).setText(account)
            view!!.findViewById<EditText>(R.id.phone_et).setText(bankMobile)

        }
    }

    override fun onClick(view: View?) {
    }

    override fun onBackPressedSupport(): Boolean {
        // Unlike the on-screen back button, this checks only the previous fragment, so edit mode
        // opened from WithdrawalsFragment also returns to WalletFragment.
        return if(preFragment is WithdrawalsFragment) {
            popTo(WalletFragment::class.java,false)
            true
        }else super.onBackPressedSupport()
    }

    companion object {
        fun newInstance(info:BankEntity?):BindAlipayFragment {
            val f =  BindAlipayFragment()
            // A null entity leaves arguments unset, which is what puts the screen in binding mode.
            info?.apply {
                val bundel = Bundle()
                bundel.putParcelable("bank",this)
                f.arguments = bundel
            }

            return f
        }
    }


}
