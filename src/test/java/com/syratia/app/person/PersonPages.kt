package com.syratia.app.person

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilaria.feedel.data.DataManager
import com.syratia.app.R
import com.syratia.app.Shop
import com.syratia.app.signIn
import com.syratia.app.topFragment
import com.syratia.app.ui.main.MainActivity
import com.syratia.app.ui.main.MainFragment
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Small helpers shared by the tests of the Me pages and the account forms.

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Launches MainActivity as the launcher does and returns its MainFragment. */
internal fun openMain(): MainFragment {
    Shop.server
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
}

/** Signs in as [mobile], opens the Me tab and, unless [entry] is 0, taps that entry. */
internal fun openMe(mobile: String, entry: Int = 0): MainFragment {
    signIn(mobile)
    val main = openMain()
    main.tapTab(4)
    if (entry != 0) main.requireActivity().tap(entry)
    return main
}

/** Taps the bottom bar's item [index] (4 is Me). */
internal fun MainFragment.tapTab(index: Int) {
    view!!.findViewById<ViewGroup>(R.id.main_bottom_tab).getChildAt(index).performClick()
    idle()
}

/** The app's page on top (Glide's headless fragments left out). */
internal val FragmentActivity.page: SupportFragment
    get() = topFragment() as SupportFragment

internal val Fragment.page: SupportFragment get() = requireActivity().page

internal fun FragmentActivity.view(id: Int): View = page.view!!.findViewById(id)

internal fun FragmentActivity.text(id: Int): String = (view(id) as TextView).text.toString()

/** Clicks [id] on the page on top and runs what the click posted. */
internal fun FragmentActivity.tap(id: Int) {
    view(id).performClick()
    idle()
}

internal fun FragmentActivity.type(vararg fields: Pair<Int, String>) =
    fields.forEach { (id, text) -> (view(id) as TextView).text = text }

internal fun loadingShown() = ShadowDialog.getShownDialogs().any { it.isShowing }

private var nextMobile = 0

/** A mobile number the server does not know yet. */
internal fun freshMobile(): String {
    while (true) {
        val mobile = "1573300" + String.format("%04d", nextMobile++)
        if (Shop.server.user(mobile) == null) return mobile
    }
}

/** Registers a fresh account (invited by user 6, outside the seed's tested teams) with password 123456. */
internal fun newAccount(): String {
    val mobile = freshMobile()
    DataManager.ins.getRegCode(mobile).blockingFirst()
    val reply = DataManager.ins.register("FFF666", mobile, Shop.server.lastCode(mobile, "reg")!!, "123456").blockingFirst()
    check(reply.isSuccessful()) { reply.msg ?: "" }
    return mobile
}
