/*
 * Lets a logged-in user change their password in two steps: tapping the countdown view requests a
 * verification code for the stored login phone, then the confirm button checks the three inputs
 * and submits the code, session token and new password. Both requests go through DataManager, show
 * a loading dialog that doFinally closes on success or error, and are registered with
 * addDisposable. On a successful update the fragment reports RESULT_OK to its caller and pops
 * itself.
 */
package com.syratia.app.ui.main.person.settings

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.ui.base.BaseFragment
import com.belvolix.base.views.CountDownView
import com.prilaria.feedel.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers

class ModifyPasswordFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in initializedData to the login info, or to an empty string when none is stored; because
     * it is lateinit, reading it in onClick before that throws.
     */
    private lateinit var phoneValue: String

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_modify_psw
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<RelativeLayout>(R.id.toolbar).setOnClickListener { pop() }
        requireView().findViewById<CountDownView>(R.id.countdown_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener(this)
    }

    override fun initializedData() {
        phoneValue = UserManager.getLoginInfo() ?: ""
    }

    /**
     * Clicks are told apart by comparing the view with a lookup of each id, so one listener serves
     * both the countdown and the confirm views.
     */
    override fun onClick(view: View?) {
        if(view == requireView().findViewById<CountDownView>(R.id.countdown_tv)) {
            showLoadingDialog()
            addDisposable(
                DataManager.ins.modifyPasswordVerifyCode(phoneValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { closeLoadingDialog() }
                    .subscribe({
                        showToast(it.msg)
                        if(it.isSuccessful()) {
                            // The timer starts only when the server accepts the request, so a
                            // failed request does not start the countdown.
                            requireView().findViewById<CountDownView>(R.id.countdown_tv).startTimer()
                        }
                    }, {
                        showToast(it.message)
                    })
            )
        } else if(view == requireView().findViewById<TextView>(R.id.sure_btn)) {
            doModify()
        }
    }

    private fun doModify() {
        // the verification code is entered in the phone_et field
        val verifyCode = requireView().findViewById<EditText>(R.id.phone_et).text.toString()
        val newPsw = requireView().findViewById<EditText>(R.id.new_psw_et).text.toString()
        val newPsw2 = requireView().findViewById<EditText>(R.id.again_new_psw_et).text.toString()
        // Checks run in order and stop at the first failure: empty code, then empty password, then
        // mismatch; an empty confirmation with a non-empty password fails as a mismatch.
        if(TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空")
        } else if(TextUtils.isEmpty(newPsw)) {
            showToast("密码不能为空")
        } else if(!TextUtils.equals(newPsw, newPsw2)) {
            showToast("密码不一致")
        } else {
            showLoadingDialog()
            // getToken() must return non-null here, since the !! throws otherwise.
            addDisposable(
                DataManager.ins.updatePassword(verifyCode, UserManager.getToken()!!, newPsw)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { closeLoadingDialog() }
                    .subscribe({
                        // On failure the server message is shown and the fragment stays open for
                        // another try.
                        if(it.isSuccessful()) {
                            setFragmentResult(Activity.RESULT_OK, null)
                            pop()
                        } else {
                            showToast(it.msg)
                        }
                    }, {
                        showToast(it.message)
                    })
            )
        }
    }

    companion object {
        fun newInstance(): ModifyPasswordFragment = ModifyPasswordFragment().apply {

        }
    }
}
