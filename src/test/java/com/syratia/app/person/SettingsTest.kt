/*
 * Walks the settings page for a fresh account: avatar upload, nickname, Alipay binding, the about
 * page and the cache, then the password-change and logout paths. Both results are observed only
 * through their effects on MainFragment. After a password change the login page opens over Home,
 * and after logout Home returns with no token. homeShown reads MainFragment's child fragments and
 * requires exactly one visible IndexFragment and exactly one hidden PersonFragment. Where a UI
 * change alone could pass without a request, the server's stored user is checked as well.
 */
package com.syratia.app.person

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import com.syratia.app.R
import com.syratia.app.Shop
import com.syratia.app.data.UserManager
import com.syratia.app.idleUntil
import com.syratia.app.lastToast
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.index.IndexFragment
import com.syratia.app.ui.main.person.PersonFragment
import com.syratia.app.ui.main.person.settings.ModifyPasswordFragment
import com.syratia.app.ui.main.person.settings.SettingFragment
import com.syratia.app.ui.main.person.wallet.BindAlipayFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** The settings page, and its results 101 / 102 reaching MainFragment. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun openSettings(mobile: String): MainFragment {
        val main = openMe(mobile, R.id.person_setting_btn)
        assertTrue(main.page is SettingFragment)
        return main
    }

    private fun MainFragment.homeShown(): Boolean {
        val tabs = childFragmentManager.fragments
        // single() also fails if either tab fragment is missing or present twice.
        return tabs.single { it is IndexFragment }.isVisible && tabs.single { it is PersonFragment }.isHidden
    }

    @Test
    fun avatarNicknameAlipayAboutAndCache() {
        val mobile = newAccount()
        val main = openSettings(mobile)
        val ui = main.requireActivity()
        idleUntil { !loadingShown() }
        // A new account has no Alipay binding, so the label reads 未绑定.
        assertEquals("未绑定", ui.text(R.id.alipay_bingd_tv))
        assertEquals("1.0", ui.text(R.id.current_ver_tv))

        // The picker answers with a picture on the device.
        ui.tap(R.id.user_header_iv)
        // Tapping the avatar must start a GET_CONTENT picker for a result, and the test answers
        // that same intent.
        val asked = shadowOf(ui).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        val picture = File(ui.cacheDir, "avatar.png")
        // An 8x8 PNG written to the cache directory gives the picker a real file to return.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(ui).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idleUntil { lastToast() == "上传成功" }
        // The bytes served at the stored avatar URL must equal the picked file, so the upload sent
        // the picture unchanged.
        assertArrayEquals(picture.readBytes(), URL(Shop.server.user(mobile)!!.avatar).readBytes())

        ui.tap(R.id.update_nickname)
        // The nickname dialog is found by its tag, nick_name, in the settings page's child
        // fragment manager.
        val dialog = main.page.childFragmentManager.findFragmentByTag("nick_name") as DialogFragment
        dialog.view!!.findViewById<EditText>(R.id.edit_box).setText("新昵称")
        dialog.view!!.findViewById<View>(R.id.right_btn).performClick()
        idleUntil { ui.text(R.id.user_name_tv) == "新昵称" }
        assertEquals("新昵称", Shop.server.user(mobile)!!.nickname)

        ui.tap(R.id.bind_alipay_item)
        assertTrue(main.page is BindAlipayFragment)
        ui.type(R.id.real_name to "测试", R.id.alipay_account to "set@example.com", R.id.phone_et to mobile)
        ui.tap(R.id.countdown_tv)
        idleUntil { !ui.view(R.id.countdown_tv).isEnabled }
        // Alipay binding uses codes issued under the "simple" purpose.
        ui.type(R.id.verify_code_et to Shop.server.lastCode(mobile, "simple")!!)
        ui.tap(R.id.just_btn)
        idleUntil { main.page is SettingFragment && !loadingShown() }
        // Once bound, the label changes from 未绑定 to 修改.
        assertEquals("修改", ui.text(R.id.alipay_bingd_tv))
        assertEquals("set@example.com", Shop.server.user(mobile)!!.bank!!.account)

        ui.tap(R.id.item_about)
        val about = (main.page as CommonWebViewFragment).getWebView()!!
        assertEquals("file:///android_asset/bctui/bct-about.html", shadowOf(about).lastLoadedUrl)
        // Opening and closing the asset shows that the loaded file exists in the app's assets.
        ui.assets.open("bctui/bct-about.html").close()
        main.page.pop()
        idle()

        ui.tap(R.id.clear_cache_item)
        idleUntil { lastToast() == "清除完成" }
        // After clearing, the size reads 0.00MB.
        assertEquals("0.00MB", ui.text(R.id.cache_size_tv))
    }

    @Test
    fun passwordChangeAndLogoutResultsReachMainFragment() {
        val mobile = newAccount()
        val main = openSettings(mobile)
        val ui = main.requireActivity()
        ui.tap(R.id.item_modify_psw)
        assertTrue(main.page is ModifyPasswordFragment)
        ui.tap(R.id.countdown_tv)
        idleUntil { !ui.view(R.id.countdown_tv).isEnabled }
        // The code goes in the first field.
        ui.type(R.id.phone_et to Shop.server.lastCode(mobile, "mpasswd")!!, R.id.new_psw_et to "changed1",
            R.id.again_new_psw_et to "changed1")
        ui.tap(R.id.sure_btn)
        // 102: back to Home, and the login page opens.
        idleUntil { main.page is LoginFragment }
        assertEquals("changed1", Shop.server.user(mobile)!!.password)
        // The password change also drops the token, so the user has to sign in again.
        assertFalse(UserManager.isToken())
        assertTrue(main.homeShown())

        ui.type(R.id.login_phone_et to mobile, R.id.login_psw_et to "changed1")
        ui.tap(R.id.login_btn)
        // Signing in with the new password shows the change applies to login.
        idleUntil { main.page is MainFragment }
        main.tapTab(4)
        ui.tap(R.id.person_setting_btn)
        // Logout is reached from a fresh Me tab after the new login.
        ui.tap(R.id.logout_btn)
        // 101: back to Home, signed out.
        idleUntil { main.page is MainFragment }
        assertFalse(UserManager.isToken())
        assertTrue(main.homeShown())
    }
}
