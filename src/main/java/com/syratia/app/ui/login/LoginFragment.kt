/*
 * Collects a phone number and password, checks that both are filled, and sends them through
 * DataManager.ins.login, showing a loading dialog until the request ends. The reply is handled on
 * the main thread. On success with data, the token and phone number are stored through
 * UserManager, user info is fetched and the fragment pops itself. An error reply or a failed
 * request shows its message as a toast. The back, register and forgot-password controls pop this
 * fragment or start the matching fragment.
 */
package com.syratia.app.ui.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.main.person.forgetpsw.ForgetPswFragment
import com.syratia.app.ui.register.RegisterFragment
import com.coorchice.library.SuperTextView
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers

class LoginFragment : BaseFragment() {

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pop()
            }
        })

        // These three buttons share the fragment's onClick, which tells them apart by the view
        // passed in.
        requireView().findViewById<TextView>(R.id.register_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.forget_psw_btn).setOnClickListener(this)
        requireView().findViewById<SuperTextView>(R.id.login_btn).setOnClickListener(this)
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
        // Each branch looks its view up again and compares it with v by equality, so a click from
        // any other view falls through with no action.
        when (v) {

            requireView().findViewById<SuperTextView>(R.id.login_btn) -> {
                doLogin()
            }
            requireView().findViewById<TextView>(R.id.register_btn) -> {
                start(RegisterFragment.newInstance())
            }
            requireView().findViewById<TextView>(R.id.forget_psw_btn) -> {
                start(ForgetPswFragment.newInstance())
            }
        }
    }

    private fun doLogin() {
        val mobile = requireView().findViewById<EditText>(R.id.login_phone_et).text.toString()
        val password = requireView().findViewById<EditText>(R.id.login_psw_et).text.toString()


        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号不能为空")
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空")
            return
        }
        // The dialog is closed in doFinally, which runs after a success, an error reply and a
        // failure alike.
        showLoadingDialog()

        addDisposable(
            DataManager.ins.login("12346", "ANDROID", mobile, password)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribe(
                    {
                        if (it.isSuccessful()) {
                            // A successful reply with null data leaves the screen open with no
                            // message.
                            if (it.dataIsNotNull()) {
                                val token = it.data!!.token
                                UserManager.saveToken(token)
                                UserManager.saveLoginInfo(mobile)
                                UserManager.fetchUserInfo()
                                pop()
                            }
                        } else {
                            showToast(it.msg)

                        }
                    }, {
                        showToast(it.message)
                        it.printStackTrace()
                    }
                )

        )
    }
}
