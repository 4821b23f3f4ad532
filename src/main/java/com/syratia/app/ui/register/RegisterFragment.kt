/*
 * Builds a registration screen in two steps. getVerifyCode reads the phone field, stores it in
 * phone and asks DataManager for a code. doRegister later validates the remaining fields and sends
 * them together with that stored phone. Both requests show a loading dialog, observe on the main
 * thread, close the dialog in doFinally and hand the subscription to addDisposable. Clicks on the
 * code and register buttons go through onClick, and two checkboxes toggle masking of the password
 * fields.
 */
package com.syratia.app.ui.register

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.belvolix.base.views.CountDownView
import com.coorchice.library.SuperTextView
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

class RegisterFragment: BaseFragment() {


    /**
     * Only getVerifyCode sets this, so doRegister sends the number as it was at the last code
     * request, even if the phone field was edited afterwards; before any request it keeps its
     * initial value.
     */
    private var phone: String = ""

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        // Both buttons use the fragment as their listener, and onClick tells them apart by
        // comparing the clicked view with each looked-up view.
        view!!.findViewById<CountDownView>(R.id.verify_code_btn).setOnClickListener(this)
        view!!.findViewById<SuperTextView>(R.id.register_btn).setOnClickListener(this)

        // Each checkbox controls only its own field: checking it swaps in
        // HideReturnsTransformationMethod so the text shows, and unchecking it masks the text
        // again.
        view!!.findViewById<CheckBox>(R.id.show_psw_iv).setOnCheckedChangeListener { buttonView, isChecked ->
            val text = view!!.findViewById<EditText>(R.id.reg_psw_et)
            text.transformationMethod = if (isChecked) {
                // 如果选中，显示密码
                HideReturnsTransformationMethod.getInstance()
            } else {
                // 否则隐藏密码
                PasswordTransformationMethod.getInstance()
            }
        }
        // The same toggle, applied to the confirmation field.
        view!!.findViewById<CheckBox>(R.id.show_psw_iv2).setOnCheckedChangeListener { buttonView, isChecked ->
            val text = view!!.findViewById<EditText>(R.id.reg_again_psw_et)
            text.transformationMethod = if (isChecked) {
                // 如果选中，显示密码
                HideReturnsTransformationMethod.getInstance()
            } else {
                // 否则隐藏密码
                PasswordTransformationMethod.getInstance()
            }
        }

    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {

        // This is a reference match against the found views, so a click from any other view does
        // nothing.
        if(v == view!!.findViewById<CountDownView>(R.id.verify_code_btn)) {
            getVerifyCode()
        } else if(v == view!!.findViewById<SuperTextView>(R.id.register_btn)) {
            doRegister()
        }
    }

    /**
     * Checks run in this order: verification code, invite code, password, then whether the two
     * passwords match. The first failure shows its toast and returns before any request is made.
     */
    private fun doRegister() {
        val verifyCode = view!!.findViewById<EditText>(R.id.verify_code_et).text.toString()
        if(TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空")
            return
        }

        val inviteCode = view!!.findViewById<EditText>(R.id.reg_interview_code_et).text.toString()
        if(TextUtils.isEmpty(inviteCode)) {
            showToast("邀请码不能为空")
            return
        }

        val psw = view!!.findViewById<EditText>(R.id.reg_psw_et).text.toString()
        if(TextUtils.isEmpty(psw)) {
            showToast("密码不能为空")
            return
        }
        val psw2 = view!!.findViewById<EditText>(R.id.reg_again_psw_et).text.toString()

        // TextUtils.equals compares contents, so an empty confirmation fails here whenever the
        // password is non-empty.
        if(!TextUtils.equals(psw, psw2)) {
            showToast("2次密码不一致")
            return
        }

        showLoadingDialog()
        // Results are moved to the main thread so the toasts and pop run on the UI thread;
        // doFinally closes the dialog after success, error or disposal.
        addDisposable(DataManager.ins.register(inviteCode, phone, verifyCode, psw)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                closeLoadingDialog()
            }
            .subscribe({
            // The server message is shown in every case, but the screen is popped only when
            // isSuccessful returns true.
            showToast(it.msg)
            if(it.isSuccessful()) {
                pop()
            }
        }, {
            it.printStackTrace()
            showToast(it.message)
        }))
    }

    /**
     * The phone is stored before it is validated, so an empty entry also clears phone for a later
     * doRegister.
     */
    private fun getVerifyCode() {
        phone = view!!.findViewById<EditText>(R.id.reg_phone_et).text.toString()
        if(TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空")
            return
        }
        showLoadingDialog()
        addDisposable(DataManager.ins.getRegCode(phone)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally{
                closeLoadingDialog()
            }
            .subscribe({
            if(it.isSuccessful()) {
                // startTimer runs only after the server accepts the request; a refused request
                // just shows its message.
                view!!.findViewById<CountDownView>(R.id.verify_code_btn).startTimer()
            } else {
                showToast(it.msg)
            }
        },
            {
                // On a stream error, cancel is called on the button instead, and the user sees no
                // message.
                view!!.findViewById<CountDownView>(R.id.verify_code_btn).cancel()
                it.printStackTrace()
            })
        )
    }
}
