/*
 * Covers the Me tab for a seeded user or a fresh account: the header figures, the page each entry
 * opens, team drill-down, orders, commission, favourites, invitation sharing, behaviour with the
 * server down, and message details. Each test signs in and opens Me through openMe, then drives
 * pages with tap, type, text and view, which act on whichever page is on top. The private list
 * helpers read the RecyclerView with id mRecyclerView on the top page and collect the visible
 * texts of its attached rows, so those assertions only see rows the layout has created. Expected
 * values come from the server's seed data or are read back from Shop.server.
 */
package com.syratia.app.person

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.os.Environment
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.prilaria.feedel.data.DataManager
import com.syratia.app.R
import com.syratia.app.Shop
import com.syratia.app.data.UserManager
import com.syratia.app.idleUntil
import com.syratia.app.idleUntilFailureShown
import com.syratia.app.lastToast
import com.syratia.app.loadMore
import com.syratia.app.signIn
import com.syratia.app.ui.base.BaseListFragment
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.person.collection.CollectionFragment
import com.syratia.app.ui.main.person.commission.CommissionFragment
import com.syratia.app.ui.main.person.message.MessageDetailsFragment
import com.syratia.app.ui.main.person.message.MessageFragment
import com.syratia.app.ui.main.person.order.MyOrderFragment
import com.syratia.app.ui.main.person.settings.SettingFragment
import com.syratia.app.ui.main.person.share.ShareBigImageFragment
import com.syratia.app.ui.main.person.share.ShareFragment
import com.syratia.app.ui.main.person.team.TeamFragment
import com.syratia.app.ui.main.person.wallet.WalletFragment
import com.syratia.app.visibleTexts
import com.syratia.app.withServerDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Me tab and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
class PersonTest {

    /**
     * The seeded user whose team, twelve orders, commission figures and invite code AAA111 the
     * assertions below expect.
     */
    private val user1 = "13800000001"

    private fun MainFragment.list() = requireActivity().view(R.id.mRecyclerView) as RecyclerView

    /**
     * Only attached child views are returned, not the adapter's full data; checks on the full list
     * use adapter.itemCount instead.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    private fun RecyclerView.texts() = rows().flatMap { visibleTexts(it) }

    @Test
    fun meShowsTheUserAndEachEntryOpensItsPage() {
        val main = openMe(user1)
        val ui = main.requireActivity()
        val me = Shop.server.user(user1)!!
        idleUntil { ui.text(R.id.person_name_tv) == me.nickname }
        assertEquals("邀请码: ${me.inviteCode}", ui.text(R.id.person_invite_code_tv))
        assertEquals("￥${me.balance.toDouble()}", ui.text(R.id.person_balance_tv))
        val entries = mapOf(
            R.id.person_wallet_item to WalletFragment::class.java, R.id.person_team_item to TeamFragment::class.java,
            R.id.person_order_item to MyOrderFragment::class.java, R.id.person_collection_item to CollectionFragment::class.java,
            R.id.person_commission_item to CommissionFragment::class.java, R.id.person_invite_item to ShareFragment::class.java,
            R.id.person_setting_btn to SettingFragment::class.java, R.id.person_message_btn to MessageFragment::class.java
        )
        // Each entry must put its page directly on top, and popping that page must return to
        // MainFragment before the next entry is tapped.
        for ((entry, page) in entries) {
            ui.tap(entry)
            assertEquals(page, main.page.javaClass)
            // Let the page's first load finish before leaving it.
            idleUntil { !loadingShown() && (main.page !is BaseListFragment || main.list().childCount > 0) }
            main.page.pop()
            idle()
            assertTrue(main.page is MainFragment)
        }
    }

    @Test
    fun teamDrillsIntoMembersAndOrdersAndCommissionShowTheServersFigures() {
        val main = openMe(user1)
        val ui = main.requireActivity()
        ui.tap(R.id.person_team_item)
        idleUntil { main.list().childCount > 0 }
        // Members are matched by name among the visible rows, so no row order is assumed.
        assertTrue(main.list().texts().containsAll(listOf("阿杰", "Mia")))
        // Tapping a member opens a further TeamFragment listing that member's own team.
        main.list().rows().first { "阿杰" in visibleTexts(it) }.performClick()
        idle()
        val members = main.page as TeamFragment
        idleUntil { main.list().childCount > 0 }
        // Filtering to the four known names and sorting removes other row text and row order,
        // leaving only which of them appear: the member's two sub-members and neither top-level
        // name.
        assertEquals(listOf("小雨", "老王"), main.list().texts().filter { it in listOf("阿杰", "Mia", "小雨", "老王") }.sorted())
        members.pop()
        main.page.pop()
        idle()

        ui.tap(R.id.person_order_item)
        idleUntil { main.list().childCount > 0 }
        // itemCount covers all twelve orders, whereas texts() sees only the rows that are laid
        // out.
        assertEquals(12, main.list().adapter!!.itemCount)
        assertTrue(main.list().texts().containsAll(listOf("夏季纯棉短袖T恤女宽松百搭", "补水保湿面膜20片装")))
        main.page.pop()
        idle()

        // Today two paid orders of 39.00; yesterday one paid of 59.00 and one left out as invalid.
        ui.tap(R.id.person_commission_item)
        idleUntil { ui.text(R.id.toady_rec_money_count_tv) == "2笔" }
        assertEquals("￥78.00", ui.text(R.id.toady_pre_money_tv))
        assertEquals("1笔", ui.text(R.id.last_rec_money_count_tv))
        assertEquals("￥59.00", ui.text(R.id.last_day_pre_money_tv))
    }

    @Test
    fun pullingUpOnOrdersLeavesEachOrderOnce() {
        val main = openMe(user1, R.id.person_order_item)
        idleUntil { main.list().childCount > 0 }
        // One pull-up asks for more. The count still being 12 afterwards shows the reply added no
        // duplicate of a row already listed.
        loadMore(main.list())
        // The list's offset returning to 0 is waited for, so the count is read after the pull has
        // settled.
        idleUntil { main.list().translationY == 0f }
        assertEquals(12, main.list().adapter!!.itemCount)
    }

    @Test
    fun collectionEditSelectAllDeleteEmptiesTheServersFavourites() {
        // A fresh account starts with no favourites, so exactly the two added below are present.
        val mobile = newAccount()
        signIn(mobile)
        listOf("600100000002", "600100000005").forEach {
            // Favourites are added through the data layer with the new account's token, outside
            // the UI under test.
            DataManager.ins.addSelectCommodityFavorite(UserManager.getToken()!!, it).blockingFirst()
        }
        val main = openMe(mobile)
        val ui = main.requireActivity()
        ui.tap(R.id.person_collection_item)
        idleUntil { main.list().adapter!!.itemCount == 2 }
        ui.tap(R.id.toolbar_right_btn)
        // In edit mode the right button reads 完成 and the bottom delete bar is visible; once
        // everything is deleted it reads 编辑 again.
        assertEquals("完成", ui.text(R.id.toolbar_right_btn))
        assertEquals(View.VISIBLE, ui.view(R.id.edit_bottom_layer).visibility)
        ui.tap(R.id.select_all_box)
        ui.tap(R.id.delete_btn)
        // The server's list is checked first to prove the delete request ran; the page's list is
        // then expected to empty.
        idleUntil { Shop.server.user(mobile)!!.favorites.isEmpty() }
        idleUntil { main.list().adapter!!.itemCount == 0 }
        assertEquals("编辑", ui.text(R.id.toolbar_right_btn))
    }

    @Test
    fun inviteCopiesAndSharesTheCodeAndPostersShareAnImage() {
        val main = openMe(user1)
        val ui = main.requireActivity()
        ui.tap(R.id.person_invite_item)
        // AAA111 is the seeded invite code of user1, so its appearance shows the page has loaded
        // the user's data.
        idleUntil { ui.text(R.id.reg_interview_code_et) == "AAA111" }
        val clipboard = ui.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        ui.tap(R.id.copy_btn)
        assertEquals("AAA111", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", lastToast())
        ui.tap(R.id.item_share_wechat)
        // The shared text is the same register link that WebPreviewVideoTest expects inside the
        // poster QR code.
        assertEquals("${Shop.server.address}/h5/register?inviteCode=AAA111", ShareSDK.getPlatform(Wechat.NAME).shared.last().text)
        ui.tap(R.id.guize_btn)
        assertTrue(main.page is CommonWebViewFragment)
        main.page.pop()
        idle()

        // The poster is written to the device's storage before it is shared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ui.tap(R.id.share_big_img)
        assertTrue(main.page is ShareBigImageFragment)
        val posters = ui.view(R.id.share_recyclerview) as RecyclerView
        // The adapter must hold all three posters and at least one must be laid out before the
        // share is tapped.
        idleUntil { posters.adapter!!.itemCount == 3 && posters.childCount > 0 }
        // Taking the count before the tap lets the wait detect a new share even if QQ already
        // holds earlier ones.
        val shares = ShareSDK.getPlatform(QQ.NAME).shared.size
        ui.tap(R.id.item_share_qq)
        idleUntil { ShareSDK.getPlatform(QQ.NAME).shared.size > shares }
        // A non-empty file at the shared imagePath shows the poster was saved before being shared.
        assertTrue(File(ShareSDK.getPlatform(QQ.NAME).shared.last().imagePath!!).length() > 0)
    }

    @Test
    fun pagesThatCannotLoadSaySoAndStopTheirSpinner() {
        val main = openMe(user1, R.id.person_invite_item)
        val ui = main.requireActivity()
        idleUntil { ui.text(R.id.reg_interview_code_et) == "AAA111" }
        // The block's result is compared with an empty list of Throwable, so any error it collects
        // while the server is down fails the test.
        val unhandled = withServerDown {
            ui.tap(R.id.share_big_img) // the posters
            idleUntilFailureShown()
            main.page.pop()
            // Two pops leave the posters page and then the invite page, returning to Me.
            main.page.pop()
            idle()
            for (entry in listOf(R.id.person_invite_item, R.id.person_message_btn, R.id.person_order_item, R.id.person_team_item, R.id.person_collection_item)) {
                // Clearing recorded toasts means each entry has to show its own failure, not a
                // leftover one from the previous page.
                ShadowToast.reset()
                ui.tap(entry)
                idleUntilFailureShown()
                // The invite page has no list, so only list pages wait for their list offset to
                // return to 0.
                if (entry != R.id.person_invite_item) idleUntil { main.list().translationY == 0f }
                main.page.pop()
                idle()
            }
        }
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    @Test
    fun messageDetailsShowTheMessageAndMarkItRead() {
        val main = openMe(user1)
        val ui = main.requireActivity()
        val token = UserManager.getToken()!!
        // The unread count taken before opening lets the check below require a drop of exactly
        // one, for example from 3 to 2.
        val unread = DataManager.ins.unreadMessageNumber(token).blockingFirst().data!!
        ui.tap(R.id.person_message_btn)
        idleUntil { main.list().childCount > 0 }
        // A visible red point marks an unread message; the safe call skips rows that lack that
        // view.
        val row = main.list().rows().first { it.findViewById<View>(R.id.red_point_tv)?.visibility == View.VISIBLE }
        val title = row.findViewById<TextView>(R.id.msg_title_tv).text.toString()
        row.performClick()
        idle()
        val webView = (main.page as MessageDetailsFragment).getWebView()!!
        idleUntil { shadowOf(webView).lastLoadedUrl == "file:///android_asset/bctui/bct-msg-details.html" }
        assertEquals(unread - 1, DataManager.ins.unreadMessageNumber(token).blockingFirst().data)
        // The bundled page must define setJsonData, the function the fragment's script is expected
        // to call.
        assertTrue(ui.assets.open("bctui/bct-msg-details.html").reader().readText().contains("setJsonData"))
        // The page finishes loading: the details are handed to it.
        webView.webViewClient.onPageFinished(webView, "file:///android_asset/bctui/bct-msg-details.html")
        // The shadow records the script passed to evaluateJavascript during that callback.
        val call = shadowOf(webView).lastEvaluatedJavascript
        // The script is also the failure message, so a mismatch prints what was actually sent.
        assertTrue(call, call.startsWith("setJsonData(") && call.contains(title))
    }
}
