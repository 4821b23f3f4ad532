/*
 * Resets a forgotten password in two steps. The code button reads the phone number, requests a
 * verification code and, on success, starts the button's countdown. The confirm button checks that
 * the code is not empty and that both new password fields match. It then submits the code, the
 * phone number and the new password, and pops back on success. Two check boxes switch each
 * password field between plain and masked text, and every request shows a loading dialog that
 * closes in doFinally.
 */
package com.syratia.app.ui.main.person.forgetpsw

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_forget_psw.*

/**
 * 忘记密码
 */
class ForgetPswFragment : BaseFragment() {
    // This is set only when the code button is clicked, and it is assigned before the empty check.
    // The reset sends the number captured then, not whatever the phone field holds later, and it
    // stays empty if no code was ever requested.
    var phoneValue = ""
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_forget_psw
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener { pop() }
        sure_btn.setOnClickListener(this)
        verify_code_btn.setOnClickListener(this)
        // A checked box shows the text as typed, and an unchecked box masks it. The apply block
        // runs right after this, wiring the second box to the confirmation field in the same way.
        show_psw_iv.setOnCheckedChangeListener { buttonView, isChecked ->
            new_psw_et.transformationMethod = if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        }.apply {
            show_psw_iv2.setOnCheckedChangeListener { buttonView, isChecked ->
                again_new_psw_et.transformationMethod = if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            }

        }

    }

    override fun initializedData() {
    }


    override fun onClick(view: View?) {
        when (view) {
            verify_code_btn -> {
                phoneValue = phone_et.text.toString()
                // Only an empty string is rejected here, and the number's format is not checked.
                if (TextUtils.isEmpty(phoneValue)) {
                    showToast("手机号不能为空")
                } else {
                    showLoadingDialog()
                    addDisposable(
                        DataManager.ins.findPasswordVerifyCode(phoneValue)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally {
                                closeLoadingDialog()
                            }
                            .subscribe({ response ->
                                val msg = response.msg
                                // The server message is shown whether or not the request
                                // succeeded, but only success starts the countdown.
                                showToast(msg)
                                if (response.isSuccessful()) {
                                    verify_code_btn.startTimer()
                                }
                            }) { throwable ->
                                showToast(throwable.message)
                            }
                    )

                }
            }
            sure_btn -> {
                doModify()

            }
        }
    }

    // The checks run in order, so an empty code is reported before a password mismatch. Two empty
    // password fields count as equal and pass the second check.
    private fun doModify() {
        val verifyCode = verify_code_et.text.toString()
        val newPsw = new_psw_et.text.toString()
        val newPsw2 = again_new_psw_et.text.toString()
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空")
        } else if (!TextUtils.equals(newPsw, newPsw2)) {
            showToast("密码不一致")
        } else {
            showLoadingDialog()
            addDisposable(
                DataManager.ins.forgetPassword(verifyCode, phoneValue, newPsw)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        closeLoadingDialog()
                    }
                    .subscribe({ response ->
                        if (response.isSuccessful()) {
                            // On success the fragment pops back with no toast, and on failure the
                            // server message is shown.
                            pop()
                        } else {
                            showToast(response.msg)
                        }
                    }) { throwable ->
                        showToast(throwable.message)
                    }
            )

        }
    }


    companion object {
        /**
         * 忘记密码
         */
        fun newInstance(): ForgetPswFragment {
            // No arguments are passed in, which matches the empty parseArguments.
            return ForgetPswFragment()
        }
    }
}
