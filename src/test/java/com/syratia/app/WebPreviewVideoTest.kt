/*
 * Drives one signed-in session through the coupon web page, the full-screen image preview, the
 * poster preview dialog with and without a share link, and the video dialog. All of these are
 * hosted by the activity that GoodsPages.openDetails returns. The steps must run in this order
 * because they share that activity. The details page is popped before MainFragment is looked up,
 * and each preview is closed before the next one opens, so topFragment() and the child fragment
 * manager see one page at a time. Every expected URL is built from Shop.server.address, so each
 * asserted address points at the test server.
 */
package com.syratia.app

import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.JZVideoPlayerStandard
import com.guoxiaoxing.phoenix.picker.widget.photoview.PhotoView
import com.prilaria.feedel.common.preview.ImagePreviewDialog2
import com.prilaria.feedel.common.preview.ImagePreviewFragment
import com.syratia.app.data.UserManager
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.VideoPlayDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPreviewVideoTest {

    @Test
    fun webPageLoadsItsUrlPreviewsShowPicturesAndTheVideoDialogPlays() {
        // Clearing first means signIn sets the only user and token for this run.
        UserManager.clear()
        signIn("13800000005")
        val (activity, details) = GoodsPages.openDetails("600100000001")
        val base = Shop.server.address

        // The coupon opens its page in the web page screen; back leaves it.
        GoodsPages.click(details.view!!, R.id.goods_coupon_money_tv)
        val web = activity.topFragment() as CommonWebViewFragment
        // The Robolectric shadow records the last URL handed to the WebView, so this checks the
        // address the coupon asked for without loading a page.
        assertEquals("$base/coupon/CP0001", shadowOf(web.getWebView()).lastLoadedUrl)
        assertTrue(web.getWebView()!!.isShown)
        GoodsPages.click(web.view!!, R.id.back_btn)
        // isAdded turns false only once the fragment has left its manager, so this checks that
        // back removed the page rather than hiding it.
        assertFalse(web.isAdded)
        details.pop()

        // single() fails if MainFragment is missing or present twice, which also shows that
        // popping the details page left one main page.
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val images = arrayListOf("$base/img/p1.png", "$base/img/p2.png", "$base/img/p3.png")
        // Index 1 is the second of three pictures, which the counter below shows as 2/3.
        main.start(ImagePreviewFragment.newInstance(images, 1))
        val page = activity.topFragment() as ImagePreviewFragment
        val pager = page.view!!.findViewById<ViewPager>(R.id.pager)
        idleUntil { pager.currentItem == 1 }
        assertEquals(3, pager.adapter!!.count)
        assertEquals("2/3", page.view!!.findViewById<TextView>(R.id.current_page).text.toString())
        // Every pager page created so far must hold a drawable, so the pictures really loaded and
        // the pages are not just empty frames.
        idleUntil { (0 until pager.childCount).all { pager.getChildAt(it).findViewById<PhotoView>(R.id.preview_image).drawable != null } }
        page.pop()

        // The poster preview carries the share link as a QR code on each picture; a tap closes it.
        val dialog = ImagePreviewDialog2.newInstance(images, 0, "$base/h5/register?inviteCode=EEE555")
        dialog.show(main.childFragmentManager)
        idleUntil { dialog.view != null }
        val pages = dialog.view!!.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pages.adapter!!.count)
        val shown = pages.getChildAt(0)
        // The QR bitmap on the first page is decoded back to text, so the check covers the encoded
        // link and not merely that some image is present.
        val qr = (shown.findViewById<ImageView>(R.id.qr_img).drawable as BitmapDrawable).bitmap
        assertEquals("$base/h5/register?inviteCode=EEE555", GoodsPages.decodeQr(qr))
        GoodsPages.tap(shown.findViewById<PhotoView>(R.id.preview_image))
        assertFalse(dialog.isAdded)
        // Without a share link the pictures show alone.
        val plain = ImagePreviewDialog2.newInstance(images, 0, null)
        plain.show(main.childFragmentManager)
        idleUntil { plain.view != null }
        // With a null link only the page count is checked: all three pictures still get a page.
        assertEquals(3, plain.view!!.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        plain.dismiss()

        val video = VideoPlayDialogFragment()
        // The first two arguments are read back below from the player's URL and title view; the
        // third is an image URL on the same server.
        video.setVideoUrl("$base/video/goods9.mp4", "口红试色", "$base/img/goods9.png")
        video.show(main.childFragmentManager)
        idleUntil { video.view != null }
        assertTrue(video.dialog.isShowing)
        val player = video.view!!.findViewById<JZVideoPlayerStandard>(R.id.videoplayer)
        assertEquals("$base/video/goods9.mp4", player.currentUrl)
        assertEquals("口红试色", player.titleTextView.text.toString())
        video.dismiss()
        // DialogFragment.dismiss() commits its removal asynchronously, so isAdded is waited on
        // rather than asserted at once.
        idleUntil { !video.isAdded }
    }
}
