/*
 * Robolectric tests of the goods details page, plus GoodsPages, helpers shared with the other page
 * tests. openDetails starts the page on MainFragment and waits for the server's title. click and
 * tap send input, then run the main looper. decodeQr reads a QR code from a bitmap. The tests
 * check the shown goods, the video and picture pager, the picture details web page, the favourite
 * toggle against the server, and how SlideDetailsLayout opens and closes.
 */
package com.syratia.app

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.JZVideoPlayerStandard
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.syratia.app.data.UserManager
import com.syratia.app.ui.details.GoodsDetailsFragment
import com.syratia.app.ui.details.GoodsDetailsPagerAdapter
import com.syratia.app.ui.details.VideoFragment
import com.syratia.app.ui.details.ShareGoodsFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainActivity
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.person.settings.FeedbackFragment
import com.syratia.app.widgets.SlideDetailsLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Helpers shared by the goods details, share, feedback and web/preview tests. */
internal object GoodsPages {
    /** Opens the goods details the way the goods lists do: MainFragment.start(newInstance(tradeId)). */
    fun openDetails(tradeId: String): Pair<MainActivity, GoodsDetailsFragment> {
        // Touched before the activity is built, so it is set up before the page sends its first
        // request.
        Shop.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        main.start(GoodsDetailsFragment.newInstance(tradeId))
        val details = activity.topFragment() as GoodsDetailsFragment
        // The title is empty until the goods detail arrives; waiting on it means the request has
        // finished.
        idleUntil { details.view!!.findViewById<TextView>(R.id.goods_title).text.isNotEmpty() }
        return activity to details
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // Running the posted main-looper work lets the click's effects show before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Decodes the QR code [bitmap] shows with ZXing. */
    fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The pixels become luminance, HybridBinarizer turns them black and white, and
        // QRCodeReader decodes them; it throws when no code is found.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** A single tap (down, up) on [view]. */
    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Up 50 ms after down at the same point (5, 5), near the view's top-left corner, so it is
        // a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsTest {

    @Before
    fun signedOut() {
        // Each test starts signed out; those that need a user sign in themselves.
        UserManager.clear()
    }

    @Test
    fun detailsShowTheServersGoodsWithPagerPicturesAndEntries() {
        signIn("13800000004")
        val (activity, details) = GoodsPages.openDetails("600100000009")
        val root = details.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        assertEquals("哑光丝绒口红持久不脱色", text(R.id.goods_title))
        assertEquals("69.00", text(R.id.coupon_price_tv))
        assertEquals("￥89.00", text(R.id.old_price_tv))
        // The figures fit together: 89.00 less the 20.0 coupon gives the 69.00 coupon price.
        assertEquals("领券 ￥20.0", text(R.id.goods_coupon_money_tv))
        assertEquals("分享赚 ￥20.7", text(R.id.share_get_money_btn))
        assertEquals("唇色研究所", text(R.id.shop_name))

        // A goods with a video: page 0 plays it, the tabs switch between video and pictures.
        val pager = root.findViewById<ViewPager>(R.id.pagerView)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.container_switch).visibility)
        // Only VideoFragments given a non-empty url argument count as playing pages.
        fun videoPages() = details.childFragmentManager.fragments.filterIsInstance<VideoFragment>().filter { !it.arguments!!.getString("url").isNullOrEmpty() }
        val player = videoPages().single().view!!.findViewById<JZVideoPlayerStandard>(R.id.videoplayer)
        // The video address on the player is relative to the test server.
        assertEquals(Shop.server.address + "/video/goods9.mp4", player.currentUrl)
        GoodsPages.click(root, R.id.tab_img_btn)
        assertEquals(1, pager.currentItem)
        // The counter counts pictures only, so pager page 1 is picture 1 of 2.
        assertEquals("1/2", text(R.id.pagerPager_tv))
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/2", text(R.id.pagerPager_tv))
        GoodsPages.click(root, R.id.tab_video_btn)
        assertEquals(0, pager.currentItem)
        assertFalse(root.findViewById<View>(R.id.pagerPager_tv).isShown)

        // Picture details: the asset page, then its setJsonData with the server's detail pictures.
        val web = root.findViewById<WebView>(R.id.mWebView)
        idleUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("file:///android_asset/bctui/bct-goods-pic-details.html", shadowOf(web).lastLoadedUrl)
        assertTrue(activity.assets.open("bctui/bct-goods-pic-details.html").reader().readText().contains("function setJsonData(json)"))
        // The page-finished callback is fired by hand, so the client's setJsonData call runs.
        web.webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("setJsonData('") && js.contains("/img/goods9_d2.png"))

        GoodsPages.click(root, R.id.item_feedback_item)
        assertTrue(activity.topFragment() is FeedbackFragment)
        (activity.topFragment() as FeedbackFragment).pop()
        GoodsPages.click(root, R.id.share_get_money_btn)
        assertTrue(activity.topFragment() is ShareGoodsFragment)

        // Changed pager data rebuilds the pages: without a video no page plays one.
        (pager.adapter as GoodsDetailsPagerAdapter).run { datas[0].videoUrl = null; notifyDataSetChanged() }
        // Idle so that the adapter's rebuild of the pages takes effect before they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<VideoFragment>(), videoPages())
    }

    @Test
    fun favouriteAsksForLoginThenTurnsOnAndOffOnTheServer() {
        val (activity, signedOut) = GoodsPages.openDetails("600100000002")
        // Signed out, the favourite entry opens the login page instead.
        GoodsPages.click(signedOut.requireView(), R.id.collection_item)
        assertTrue(activity.topFragment() is LoginFragment)

        signIn("13800000004")
        val (_, details) = GoodsPages.openDetails("600100000002")
        // The server's favourite list for this user; the conditions below read it again on each
        // check.
        val favorites = Shop.server.user("13800000004")!!.favorites
        val icon = details.requireView().findViewById<ImageView>(R.id.collection_iv)
        val wasOn = "600100000002" in favorites
        // Switches to the other state and back, so the test holds whatever the server starts with
        // and leaves it as it was.
        for (on in listOf(!wasOn, wasOn)) {
            GoodsPages.click(details.requireView(), R.id.collection_item)
            idleUntil { ("600100000002" in favorites) == on && lastToast() == if (on) "收藏成功" else "取消收藏成功" }
            // createdFromResId tells which mipmap the icon shows.
            assertEquals(if (on) R.mipmap.ic_wishlist_press else R.mipmap.ic_wishlist_nor, shadowOf(icon.drawable).createdFromResId)
        }
    }

    @Test
    fun slideLayoutOpensOnADragUpAndClosesOnBackOrADragDown() {
        val (_, details) = GoodsPages.openDetails("600100000001")
        val root = details.requireView()
        val slide = root.findViewById<SlideDetailsLayout>(R.id.page_container)
        val title = root.findViewById<View>(R.id.toolbar_title)
        // Without a video every page is a picture and counted.
        assertEquals("1/3", root.findViewById<TextView>(R.id.pagerPager_tv).text.toString())
        slide.getChildAt(0).scrollTo(0, 100_000) // the end of the goods front: a drag up now opens

        // Worked numbers: a move of at most 0.1 of the height stays under THRESHOLD 0.2, so settle
        // closes again.
        drag(slide, slide.height * 0.9f, slide.height * 0.8f) // too short: stays closed
        assertEquals(0, slide.scrollY)
        assertFalse(title.isShown)

        // A move of about 0.6 of the height is well past 0.2, so settle opens fully, to scrollY
        // equal to the height.
        drag(slide, slide.height * 0.9f, slide.height * 0.3f)
        assertEquals(slide.height, slide.scrollY)
        // The toolbar title is visible only while the details are open.
        assertTrue(title.isShown)

        GoodsPages.click(root, R.id.back_btn) // open: back closes the details instead of leaving
        // One second covers the 300 ms closing animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, slide.scrollY)
        assertFalse(title.isShown)
        assertTrue(details.isAdded)

        drag(slide, slide.height * 0.9f, slide.height * 0.3f)
        // From open, this downward drag moves back about half the height. That leaves scrollY well
        // under the 0.8 of the height needed to stay open, so settle closes.
        drag(slide, slide.height * 0.2f, slide.height * 0.8f)
        assertEquals(0, slide.scrollY)
        assertFalse(title.isShown)
        GoodsPages.click(root, R.id.back_btn) // closed: back leaves
        assertFalse(details.isAdded)
    }

    private fun drag(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0))
        // Five even moves. The drag starts on the first move beyond the touch slop, and only the
        // moves after it scroll.
        for (i in 1..5) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0))
        // Lets the 300 ms settle animation finish before the caller checks scrollY.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
