/*
 * Robolectric tests of the feedback page reached from the goods details. One sends a chosen
 * problem type, text and two picked pictures, which must arrive on Shop.server. One sends empty
 * text, which must be refused without a request. One loads the problem types while the server is
 * down, which must leave no unhandled errors.
 */
package com.syratia.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.syratia.app.data.UserManager
import com.syratia.app.ui.main.person.settings.FeedbackFragment
import org.angmarch.views.NiceSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Before
    fun signedIn() {
        // Cleared first so that the user signed in below is the only one, whatever an earlier test
        // left behind.
        UserManager.clear()
        signIn("13800000006")
    }

    /** The feedback page as the goods details open it, with the server's problem types loaded. */
    private fun openFeedback(): Pair<Activity, FeedbackFragment> {
        val (activity, details) = GoodsPages.openDetails("600100000003")
        GoodsPages.click(details.view!!, R.id.item_feedback_item)
        val feedback = activity.topFragment() as FeedbackFragment
        // The spinner stays empty until the problem types have arrived, so its text marks the end
        // of that load.
        idleUntil { feedback.view!!.findViewById<TextView>(R.id.nice_spinner).text.isNotEmpty() }
        return activity to feedback
    }

    private fun picture(name: String, color: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        // A 300×200 solid-colour PNG in the files directory; the colour argument keeps the two
        // pictures' contents apart.
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun feedbackWithTypeTextAndPicturesIsUploadedAndKept() {
        val (activity, feedback) = openFeedback()
        val root = feedback.view!!
        val spinner = root.findViewById<NiceSpinner>(R.id.nice_spinner)
        assertEquals("商品与描述不符", spinner.text.toString())
        spinner.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val choices = findList(popup.contentView)!!
        choices.performItemClick(null, 3, 3)
        assertEquals("链接失效", spinner.text.toString())
        root.findViewById<EditText>(R.id.problem_content_et).setText("打开链接显示商品已下架")
        // The counter is the text length over a limit of 100: the eleven characters typed give
        // 11/100.
        assertEquals("11/100", root.findViewById<TextView>(R.id.current_count_tv).text.toString())

        // The footer opens the picker; it answers with two files.
        val pictures = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        pictures.getChildAt(pictures.childCount - 1).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val reply = Intent().apply {
            // A multi-select reply: both files travel in one ClipData, the second added as an
            // extra item.
            clipData = ClipData.newRawUri("", picture("a.png", Color.RED)).apply { addItem(ClipData.Item(picture("b.png", Color.BLUE))) }
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, reply)
        // Two pictures plus the footer make three items.
        idleUntil { pictures.adapter!!.itemCount == 3 }

        // Counted before sending so the check does not depend on feedback kept by earlier tests.
        val before = Shop.server.feedbacks().size
        GoodsPages.click(root, R.id.sure_btn)
        // Both must hold: a new record on the server and the page removed after the success.
        idleUntil { Shop.server.feedbacks().size > before && !feedback.isAdded }
        assertEquals("反馈成功", lastToast())
        val kept = Shop.server.feedbacks().last()
        assertEquals(listOf("600100000003", "链接失效", "打开链接显示商品已下架"), listOf(kept.tradeId, kept.problemType, kept.problemDesc))
        assertEquals(2, kept.pics.size)
        for (pic in kept.pics) {
            val bytes = URL(pic).readBytes() // compressed to JPEG before the upload
            // FF D8 opens every JPEG file, whereas the picked files were written as PNG.
            assertTrue(pic, bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
        }
    }

    @Test
    fun emptyTextIsRefusedBeforeAnyRequest() {
        val (_, feedback) = openFeedback()
        val before = Shop.server.feedbacks().size
        GoodsPages.click(feedback.view!!, R.id.sure_btn)
        assertEquals("反馈内容不能为空", lastToast())
        // The condition holds at once, but the looper still gets a pass, so a request queued by
        // the click would show in the count below.
        idleUntil { true }
        assertEquals(before, Shop.server.feedbacks().size)
        assertTrue(feedback.isAdded)
    }

    @Test
    fun problemTypesThatCannotLoadAreReported() {
        val (_, details) = GoodsPages.openDetails("600100000003")
        // withServerDown yields the unhandled throwables of its block; the empty list expected
        // below means the page dealt with the failed load.
        val unhandled = withServerDown {
            GoodsPages.click(details.view!!, R.id.item_feedback_item)
            idleUntilFailureShown()
        }
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    /**
     * Depth-first search for the first ListView, since the popup's content view may wrap the list
     * in other groups.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
