package com.syratia.app

import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilaria.feedel.data.DataManager
import com.syratia.app.data.UserManager
import io.reactivex.plugins.RxJavaPlugins
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

/** The shop-server stand-in, started once per run; the app's server.address setting points at it. */
object Shop {
    val server: ShopServer by lazy {
        ShopServer().start().also { System.setProperty("server.address", it.address) }
    }
}

/** Runs the main looper until [condition] holds, letting replies from the server arrive. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** Signs in through the app's own API and UserManager, as LoginFragment does. */
fun signIn(mobile: String = "13800000001", password: String = "123456") {
    Shop.server
    val reply = DataManager.ins.login("12346", "ANDROID", mobile, password).blockingFirst()
    UserManager.saveToken(reply.data!!.token)
    UserManager.saveLoginInfo(mobile)
}

/** The top page the activity's fragment manager shows. */
fun FragmentActivity.topFragment(): Fragment? =
    supportFragmentManager.fragments.lastOrNull { it is SupportFragment && it.isAdded && !it.isHidden }

/** The texts of every shown TextView under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/** Moves a finger slowly over [view] from [fromY] to [toY] and lifts it there. */
fun drag(view: View, fromY: Float, toY: Float) {
    val start = SystemClock.uptimeMillis()
    fun send(action: Int, y: Float, at: Long) {
        val event = MotionEvent.obtain(start, start + at, action, view.width / 2f, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
    send(MotionEvent.ACTION_DOWN, fromY, 0)
    for (i in 1..10) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10, i * 50L)
    send(MotionEvent.ACTION_UP, toY, 700)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Scrolls to the end of the list and pulls it up. */
fun loadMore(list: RecyclerView) {
    list.scrollToPosition(list.adapter!!.itemCount - 1)
    shadowOf(Looper.getMainLooper()).idle()
    drag(list.parent as View, 300f, 50f)
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Waits for the toast a failed request shows (Retrofit's "HTTP 503 ..."). */
fun idleUntilFailureShown() = idleUntil { lastToast()?.startsWith("HTTP 503") == true }

/** Runs [block] while the server is down; returns the errors that reached RxJava's global handler, which no subscriber took. */
fun withServerDown(block: () -> Unit): List<Throwable> {
    val unhandled = ArrayList<Throwable>()
    RxJavaPlugins.setErrorHandler { unhandled.add(it) }
    Shop.server.down = true
    try {
        block()
    } finally {
        Shop.server.down = false
        RxJavaPlugins.setErrorHandler(null)
    }
    return unhandled
}
