package com.syratia.app

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilaria.feedel.data.DataManager
import com.syratia.app.data.UserManager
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

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
