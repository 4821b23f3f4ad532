/*
 * Exercises the login, registration and password-reset forms against Shop.server, starting each
 * test signed out, and checks what these flows leave in UserManager. Most tests reach a form
 * through fromLogin, which opens MainActivity, taps the Me tab and expects an anonymous user to be
 * shown LoginFragment there. Verification codes are never guessed. After tapping the send button,
 * the test waits for the button to disable and then reads the issued code through lastCode, using
 * the purpose key of that form. Outcomes are checked on both sides: the page on top and the user
 * record stored by the server.
 */
package com.syratia.app.person

import com.syratia.app.R
import com.syratia.app.Shop
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.User
import com.syratia.app.idleUntil
import com.syratia.app.lastToast
import com.syratia.app.signIn
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.person.forgetpsw.ForgetPswFragment
import com.syratia.app.ui.main.person.settings.ModifyPasswordFragment
import com.syratia.app.ui.main.person.wallet.BindAlipayFragment
import com.syratia.app.ui.main.person.wallet.WithdrawalsFragment
import com.syratia.app.ui.register.RegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login, register, forgotten password, and the rules of the account forms. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun signedOut() {
        // Referencing Shop.server here gets the test server set up before UserManager is cleared
        // and before any page is opened.
        Shop.server
        UserManager.clear()
    }

    /** Me without a login opens LoginFragment; from there the page named by [button]. */
    private fun fromLogin(button: Int): MainFragment {
        val main = openMain()
        main.tapTab(4)
        // This is the precondition for every caller: with no login, the Me tab shows LoginFragment
        // instead of the person page.
        assertTrue(main.page is LoginFragment)
        // A button of 0 means the caller stays on the login form itself.
        if (button != 0) main.requireActivity().tap(button)
        return main
    }

    @Test
    fun registerWithTheSentCodeThenSignIn() {
        val main = fromLogin(R.id.register_btn)
        val ui = main.requireActivity()
        assertTrue(main.page is RegisterFragment)
        // A number the server does not know yet, so registration cannot collide with a seeded
        // account or one made by another test.
        val mobile = freshMobile()
        ui.type(R.id.reg_phone_et to mobile)
        ui.tap(R.id.verify_code_btn)
        // Waiting for the button to disable gives the send request time to run before lastCode is
        // read. While the countdown runs, the label ends in 秒.
        idleUntil { !ui.view(R.id.verify_code_btn).isEnabled }
        assertTrue(ui.text(R.id.verify_code_btn).endsWith("秒"))
        // "reg" selects the registration code, and FFF666 is the invite code, the same one
        // newAccount registers with.
        ui.type(R.id.verify_code_et to Shop.server.lastCode(mobile, "reg")!!, R.id.reg_interview_code_et to "FFF666",
            R.id.reg_psw_et to "pw1234", R.id.reg_again_psw_et to "pw1234")
        ui.tap(R.id.register_btn)
        idleUntil { main.page is LoginFragment }
        // The password is read from the server's record, which proves the form's request arrived,
        // not just that the page changed.
        assertEquals("pw1234", Shop.server.user(mobile)!!.password)

        ui.type(R.id.login_phone_et to mobile, R.id.login_psw_et to "pw1234")
        ui.tap(R.id.login_btn)
        // MainFragment on top means the login page closed. The profile arrives separately, hence
        // the later wait on getUser.
        idleUntil { main.page is MainFragment }
        assertTrue(UserManager.isToken())
        assertEquals(mobile, UserManager.getLoginInfo())
        idleUntil { UserManager.getUser()?.mobile == mobile }
    }

    @Test
    fun forgottenPasswordIsResetWithTheSentCode() {
        // The account is made through DataManager, so only the reset form is driven through the
        // UI.
        val mobile = newAccount()
        val main = fromLogin(R.id.forget_psw_btn)
        val ui = main.requireActivity()
        assertTrue(main.page is ForgetPswFragment)
        ui.type(R.id.phone_et to mobile)
        ui.tap(R.id.verify_code_btn)
        idleUntil { !ui.view(R.id.verify_code_btn).isEnabled }
        // This form's codes are kept under "fpasswd", apart from the registration codes.
        ui.type(R.id.verify_code_et to Shop.server.lastCode(mobile, "fpasswd")!!, R.id.new_psw_et to "new999",
            R.id.again_new_psw_et to "new999")
        ui.tap(R.id.sure_btn)
        idleUntil { main.page is LoginFragment }
        assertEquals("new999", Shop.server.user(mobile)!!.password)
    }

    @Test
    fun wrongPasswordOrCodeShowsTheServersMessage() {
        val main = fromLogin(0)
        val ui = main.requireActivity()
        ui.type(R.id.login_phone_et to "13800000001", R.id.login_psw_et to "wrong")
        ui.tap(R.id.login_btn)
        idleUntil { lastToast() == "手机号或密码错误" }
        assertTrue(main.page is LoginFragment)
        assertFalse(UserManager.isToken())

        ui.tap(R.id.register_btn)
        val mobile = freshMobile()
        ui.type(R.id.reg_phone_et to mobile)
        ui.tap(R.id.verify_code_btn)
        idleUntil { !ui.view(R.id.verify_code_btn).isEnabled }
        // Picks whichever of two fixed codes differs from the issued one, so the typed code is
        // wrong on every run. For example, if the server sent 000000, the test types 111111.
        val wrong = if (Shop.server.lastCode(mobile, "reg") == "000000") "111111" else "000000"
        ui.type(R.id.verify_code_et to wrong, R.id.reg_interview_code_et to "FFF666",
            R.id.reg_psw_et to "pw", R.id.reg_again_psw_et to "pw")
        ui.tap(R.id.register_btn)
        idleUntil { lastToast() == "验证码错误" }
        assertTrue(main.page is RegisterFragment)
        // No stored user means the refused registration created nothing on the server.
        assertNull(Shop.server.user(mobile))
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyRequest() {
        signIn()
        val main = openMain()
        val ui = main.requireActivity()
        val forms = listOf(
            Triple(LoginFragment.newInstance(), R.id.login_btn, "手机号不能为空"),
            Triple(RegisterFragment.newInstance(), R.id.register_btn, "验证码不能为空"),
            Triple(ForgetPswFragment.newInstance(), R.id.sure_btn, "验证码不能为空"),
            Triple(ModifyPasswordFragment.newInstance(), R.id.sure_btn, "验证码不能为空"),
            Triple(BindAlipayFragment.newInstance(null), R.id.just_btn, "姓名不能为空"),
            Triple(WithdrawalsFragment.newInstance(), R.id.just_btn, "提现金额不能为空")
        )
        for ((form, button, message) in forms) {
            main.start(form)
            idle()
            // The withdrawal page fills its account and balance from the server. Waiting for both
            // keeps that load's loading dialog from being taken for a request sent by the click.
            if (form is WithdrawalsFragment) idleUntil {
                ui.text(R.id.withdrawals_account) == "支付宝：xiaolin@example.com" && ui.text(R.id.user_blanch_tv).endsWith("元")
            }
            idleUntil { !loadingShown() }
            ui.view(button).performClick()
            // The refusal is immediate, and no request (which shows the loading dialog) was sent.
            assertEquals(message, lastToast())
            // The form's class name is the failure message, so a failing run names the form that
            // sent a request.
            assertFalse(form.javaClass.simpleName, loadingShown())
            // Identity comparison: the refused form must still be the page on top.
            assertTrue(main.page === form)
            form.pop()
            idle()
        }
    }

    @Test
    fun userManagerKeepsTheUserAndTokenUntilCleared() {
        val user = User(id = 7, mobile = "13900000007", nickname = "Kept")
        UserManager.saveUserInfo(user)
        UserManager.saveToken("t-123")
        UserManager.saveLoginInfo("13900000007")
        // A null token is not stored but empties the cache, so the saved one is read back.
        UserManager.saveToken(null)
        assertEquals("t-123", UserManager.getToken())
        assertEquals(user, UserManager.getUser())
        // With a user and a token saved, isLogin holds.
        assertTrue(UserManager.isLogin())

        UserManager.clear()
        assertFalse(UserManager.isToken())
        assertNull(UserManager.getUser())
        assertFalse(UserManager.isLogin())
        // The saved login mobile outlives clear(), unlike the user and the token.
        assertEquals("13900000007", UserManager.getLoginInfo())
    }
}
