/*
 * Walks the share page of one goods from start to end: it waits for the share text, moves the
 * image check, previews images, copies the text, shares to five ShareSDK platforms and builds a
 * poster. Each platform records what it receives in shared, so every step waits for that list to
 * grow and then reads its newest entry. The poster step decodes the QR bitmap with
 * GoodsPages.decodeQr. Once the poster is created it becomes image 0 and the checked one, which
 * shifts the other images up by one.
 */
package com.syratia.app

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.prilaria.feedel.common.preview.ImagePreviewDialog
import com.syratia.app.data.UserManager
import com.syratia.app.ui.details.CreateImageFragment
import com.syratia.app.ui.details.ShareGoodsAdapter
import com.syratia.app.ui.details.ShareGoodsFragment
import com.guoxiaoxing.phoenix.picker.widget.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareGoodsTest {

    @Test
    fun shareGoodsCopiesSharesToEachPlatformAndMakesAPosterWithItsQrCode() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // pictures are saved under DCIM
        UserManager.clear()
        signIn("13800000005")
        // Opens details for goods 600100000001, whose share text and invite link are asserted
        // below.
        val (activity, details) = GoodsPages.openDetails("600100000001")
        GoodsPages.click(details.view!!, R.id.share_get_money_btn)
        val share = activity.topFragment() as ShareGoodsFragment
        val root = share.view!!
        val docView = root.findViewById<EditText>(R.id.share_doc_et)
        // The share text comes from the server, so it is read only once the field is non-empty.
        idleUntil { docView.text.isNotEmpty() }
        val doc = docView.text.toString()
        assertTrue(doc, doc.startsWith("夏季纯棉短袖T恤女宽松百搭\n【原价】59.00元\n【券后价】39.00元") && doc.contains("￥K001x7Qm￥"))

        // Choose images: the first is checked at first; a tap on another's box moves the check.
        val list = root.findViewById<RecyclerView>(R.id.share_recyclerview)
        // A row counts as checked when its box drawable was created from the checked mipmap; only
        // laid-out children are looked at.
        fun checked() = (0 until list.childCount).filter {
            val box = list.getChildAt(it).findViewById<ImageView>(R.id.check_box)
            shadowOf(box.drawable).createdFromResId == R.mipmap.ic_checked_selete
        }
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf(0), checked())
        list.getChildAt(1).findViewById<View>(R.id.check_box).performClick()
        idleUntil { checked() == listOf(1) }

        // A tap on an image previews them all from it; a tap on the preview closes it.
        list.getChildAt(2).performClick()
        // idleUntil with a true condition runs the looper once, letting the preview dialog attach.
        idleUntil { true }
        val preview = share.childFragmentManager.fragments.filterIsInstance<ImagePreviewDialog>().single()
        val pager = preview.view!!.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        // Opened from image index 2 of 3, the preview sits on page 2 and shows the label 3/3.
        assertEquals("3/3", preview.view!!.findViewById<TextView>(R.id.current_page).text.toString())
        GoodsPages.tap(pager.getChildAt(0).findViewById<PhotoView>(R.id.preview_image))
        assertFalse(preview.isAdded)

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        GoodsPages.click(root, R.id.cop_share_doc_tv)
        assertEquals(doc, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", lastToast())

        // Each platform gets the text and the chosen picture, downloaded to a file first.
        for ((button, name) in listOf(R.id.item_share_fzone to WechatMoments.NAME, R.id.item_share_weibo to SinaWeibo.NAME,
                R.id.item_share_qq to QQ.NAME, R.id.item_share_zone to QZone.NAME, R.id.item_share_wechat to Wechat.NAME)) {
            val shared = ShareSDK.getPlatform(name).shared
            // The size is taken before the click, so the wait ends only when this click's entry
            // appears.
            val before = shared.size
            GoodsPages.click(root, button)
            idleUntil { shared.size > before }
            val params = shared.last()
            // Wechat is expected to get no text because it shares the image alone (SHARE_IMAGE
            // below); the other four get the share text.
            assertEquals(name, if (name == Wechat.NAME) null else doc, params.text)
            assertTrue(name, File(params.imagePath!!).length() > 0)
        }
        assertEquals(Platform.SHARE_IMAGE, ShareSDK.getPlatform(Wechat.NAME).shared.last().shareType)
        // Emptying the clipboard first lets the wait see the copy-link click fill it again with
        // the share text.
        clipboard.setText("")
        GoodsPages.click(root, R.id.item_share_copy_link) // after the same download
        idleUntil { clipboard.primaryClip!!.getItemAt(0).text.toString() == doc }

        // The poster of the chosen picture: its QR code, as wide as its view, holds the goods' share
        // link; made, it becomes the first picture and the chosen one.
        GoodsPages.click(root, R.id.build_big_img)
        val poster = activity.topFragment() as CreateImageFragment
        // The poster page gets the URL of the checked image, which is index 1 after the earlier
        // tap.
        assertEquals((list.adapter as ShareGoodsAdapter).datas[1].url, poster.arguments!!.getString("img"))
        val qrView = poster.view!!.findViewById<ImageView>(R.id.qr_img)
        idleUntil { qrView.drawable != null }
        val qr = (qrView.drawable as BitmapDrawable).bitmap
        assertEquals(qrView.width, qr.width)
        // The decoded link is built from the server address, the tradeId and the invite code.
        assertEquals("${Shop.server.address}/h5/goods?tradeId=600100000001&inviteCode=EEE555", GoodsPages.decodeQr(qr))
        GoodsPages.click(poster.view!!, R.id.create_btn)
        idleUntil { !poster.isAdded }
        // The created poster is added as a fourth image at index 0 and becomes the checked one.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(listOf(0), checked())
        val wechat = ShareSDK.getPlatform(Wechat.NAME).shared
        val before = wechat.size
        GoodsPages.click(root, R.id.item_share_wechat)
        idleUntil { wechat.size > before }
        val posterPath = (list.adapter as ShareGoodsAdapter).datas[0].url
        // Wechat now gets the poster's local file path as its picture.
        assertEquals(posterPath, wechat.last().imagePath)
        assertTrue(File(posterPath).length() > 0)

        // The last picture chosen, with the poster scrolled out of sight, is the next poster's.
        list.scrollToPosition(3)
        // Row 0 is scrolled out of view, so checking row 3 must still move the check, and the next
        // poster takes image 3's URL.
        idleUntil { list.findViewHolderForAdapterPosition(0) == null }
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.check_box).performClick()
        GoodsPages.click(root, R.id.build_big_img)
        val next = activity.topFragment() as CreateImageFragment
        assertEquals((list.adapter as ShareGoodsAdapter).datas[3].url, next.arguments!!.getString("img"))
    }
}
