/*
 * Exercises the main screen under Robolectric against the shop server: the bottom tabs, the home
 * list and its taps, and search with its saved history. It also covers the goods lists behind home
 * entries, the three channel tabs with sorting and the category filter, and sign-out on an expired
 * session. The helpers find tab pages inside MainFragment's child fragment manager, tap views by
 * their shown text, and read rows straight from the vlayout DelegateAdapter parts. Tests wait on
 * list state through waitList and idleUntil because server replies arrive off the main looper.
 * They compare what the lists show with the same DataManager calls made directly.
 */
package com.syratia.app

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.prilaria.feedel.data.DataManager
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.ApiResponse
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.ui.base.BaseVlayoutListAdapter
import com.syratia.app.ui.details.GoodsDetailsFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.MainActivity
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.brand.BrandFragment
import com.syratia.app.ui.main.coupon.CouponFragment
import com.syratia.app.ui.main.index.CommonGoodsListFragment
import com.syratia.app.ui.main.index.IndexFragment
import com.syratia.app.ui.main.index.sarch.SearchFragment
import com.syratia.app.ui.main.person.message.MessageFragment
import com.syratia.app.ui.main.video.VideoFragment
import com.tmall.ultraviewpager.UltraViewPager
import io.paperdb.Paper
import io.reactivex.Observable
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Helpers shared by the tests of the main screens, search, the goods lists and session expiry.

private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() runs create, start and resume, so MainActivity's fragments are attached when it is
 * returned.
 */
private fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Tab pages are the SupportFragments in the child manager of the one MainFragment; single() fails
 * the test if there is not exactly one MainFragment.
 */
private fun MainActivity.tabPages(): List<Fragment> =
    supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().childFragmentManager.fragments
        .filterIsInstance<SupportFragment>()

/**
 * Home is picked by type, not by position, in the tab page list.
 */
private fun MainActivity.homeList(): RecyclerView =
    tabPages().single { it is IndexFragment }.view!!.findViewById(R.id.mRecyclerView)

private fun MainActivity.tapTab(title: String) = tap(findViewById(R.id.main_bottom_tab), title)

/**
 * Depth-first search that returns the first TextView whose whole text equals text; text inside a
 * view that is not shown still matches.
 */
private fun findText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Taps the view that listens for clicks around the text [text] shown under [root]. */
private fun tap(root: View, text: String) {
    // Climbs parents from the matched text to the first view with a click listener, so tapping a
    // label clicks its row or tab item; reaching a parent that is not a View throws
    // ClassCastException.
    var view = findText(root, text) ?: throw AssertionError("'$text' is not shown")
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
    idle()
}

/** The row at [position] of a list, scrolled into view. */
private fun item(list: RecyclerView, position: Int): View {
    // Scrolling first makes the row bound, since findViewHolderForAdapterPosition gives null for
    // rows not laid out; the idle lets that layout pass run.
    list.scrollToPosition(position)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The rows held by the [index]th part of a vlayout list. */
@Suppress("UNCHECKED_CAST")
private fun <T> rows(list: RecyclerView, index: Int = 0): List<T> {
    // index counts the DelegateAdapter's sub-adapters in order; on the home list index 4 is the
    // recommended goods part, as the part sizes checked in HomeTest show.
    val part = (list.adapter as DelegateAdapter).findAdapterByIndex(index) as BaseVlayoutListAdapter<T, *>
    // Reads the adapter's data rather than views, so rows scrolled out of sight are included.
    return (0 until part.itemCount).map { part.getItem(it)!! }
}

private fun goods(list: RecyclerView, index: Int = 0) = rows<GoodsEntity>(list, index)

private fun ids(list: List<GoodsEntity>) = list.map { it.tradeId }

/**
 * Blocks on the first emission of a direct DataManager call, giving the ids the server returns for
 * the same query the screen makes.
 */
private fun ids(reply: Observable<ApiResponse<ArrayList<GoodsEntity>>>) = ids(reply.blockingFirst().data!!)

/**
 * Converting to Double makes the descending-order checks compare prices by value.
 */
private fun prices(list: RecyclerView) = goods(list).map { it.couponPrice!!.toDouble() }

/** Waits until the list's refresh or load-more has finished (the content is back in place) and [done] holds. */
private fun waitList(list: RecyclerView, done: () -> Boolean) = idleUntil { list.translationY == 0f && done() }

/**
 * The eight category names, in the order both the home categories row and the filter drawer are
 * asserted to list them.
 */
private val CATEGORIES = listOf("女装", "男装", "美妆", "食品", "母婴", "数码", "家居", "鞋包")

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Test
    fun eachTabShowsItsPageAndMeWithoutLoginOpensLoginAndReturnsHome() {
        Shop.server
        UserManager.clear()
        val main = launchMain()
        // Classes of the tab pages that are not hidden, so each step can assert that exactly one
        // is shown.
        fun shown() = main.tabPages().filter { !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(IndexFragment::class.java), shown())
        // MainActivity and MainFragment find the home toolbar under its id.
        val home = main.tabPages().single { it is IndexFragment }.view!!
        assertSame(home.findViewById<View>(R.id.fl_toolbar), main.findViewById<View>(R.id.fl_toolbar))
        for ((title, page) in listOf("短视频" to VideoFragment::class.java, "首页" to IndexFragment::class.java,
                "超级划算" to CouponFragment::class.java, "品牌团" to BrandFragment::class.java)) {
            main.tapTab(title)
            assertEquals(title, listOf(page), shown())
        }

        // From another tab: that tab is hidden again when the bar returns Home.
        main.tapTab("我的")
        // Without a token the 我的 tab pushes LoginFragment on top, while the shown tab page is Home
        // again.
        assertTrue(main.topFragment() is LoginFragment)
        assertEquals(listOf(IndexFragment::class.java), shown())
        val homeItem = findText(main.findViewById(R.id.main_bottom_tab), "首页") as TextView
        // The return to Home is checked through the home item's text colour being colorPrimary.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), homeItem.currentTextColor)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeFillsFromTheServerPagesRefreshesAndGoesBackToTop() {
        // Signed in, so the unread message count is visible.
        signIn("13800000002")
        val main = launchMain()
        val list = main.homeList()
        // 25 rows = 1 banner + 8 categories + 4 hot modules + 2 bottom modules + 10 recommended
        // goods, which are the part sizes asserted next.
        waitList(list) { list.adapter!!.itemCount == 25 }
        // Banner row, categories, hot modules, bottom modules, recommended goods.
        val parts = list.adapter as DelegateAdapter
        assertEquals(listOf(1, 8, 4, 2, 10), (0..4).map { parts.findAdapterByIndex(it).itemCount })
        assertTrue(visibleTexts(list).containsAll(CATEGORIES + "9块9"))
        // Page 1 of 10 from officialRecommend, fetched directly, is what the recommended part must
        // hold.
        val firstPage = ids(DataManager.ins.officialRecommend(1, "desc", 1, 10, ""))
        assertEquals(firstPage, ids(goods(list, 4)))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.msg_count_tv).visibility)

        loadMore(list)
        // Load-more appends the next page: 13 goods with 13 distinct ids means 3 new ones came and
        // none repeated.
        waitList(list) { goods(list, 4).size == 13 }
        assertEquals(13, ids(goods(list, 4)).distinct().size)
        list.scrollToPosition(0)
        idle()
        // Dragging down from the top pulls to refresh, which brings the part back to the first 10
        // goods.
        drag(list.parent as View, 50f, 350f)
        waitList(list) { goods(list, 4).size == 10 }
        assertEquals(firstPage, ids(goods(list, 4)))

        val top = main.findViewById<View>(R.id.back2Top_iv)
        // Two upward drags scroll far enough for the back-to-top button to appear.
        repeat(2) { drag(list.parent as View, 380f, 20f) }
        assertEquals(View.VISIBLE, top.visibility)
        top.performClick()
        // Three seconds covers the scroll back; after it the first visible row is 0 and the button
        // is invisible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, (list.layoutManager as VirtualLayoutManager).findFirstVisibleItemPosition())
        assertEquals(View.INVISIBLE, top.visibility)
    }

    @Test
    fun everyTapOpensItsPage() {
        Shop.server
        UserManager.clear()
        val main = launchMain()
        val list = main.homeList()
        waitList(list) { list.adapter!!.itemCount == 25 }
        /** What the page a tap opens shows (its list title or goods id), then back. */
        fun opens(tap: () -> Unit): String {
            tap()
            idle()
            // The page kind decides what identifies it: a list's toolbar title, a goods detail's
            // tradeId argument, or the class name for anything else.
            val shows = when (val page = main.topFragment()!!) {
                is CommonGoodsListFragment -> page.view!!.findViewById<TextView>(R.id.toolbar_title).text.toString()
                is GoodsDetailsFragment -> page.arguments!!.getString("tradeId")!!
                else -> page.javaClass.simpleName
            }
            // Back pops the page so the next tap starts from home again.
            main.onBackPressed()
            idle()
            return shows
        }

        val home = main.tabPages()[0].view!!
        assertEquals("SearchFragment", opens { home.findViewById<View>(R.id.search_box).performClick() })
        // Row positions follow the parts: 0 banner, 1–8 categories, 9–12 hot modules, 13–14 bottom
        // modules, 15–24 recommended goods, so row 15 is goods(list, 4)[0].
        assertEquals("女装", opens { item(list, 1).performClick() })
        assertEquals("聚划算", opens { item(list, 10).performClick() })
        assertEquals("官方推荐", opens { item(list, 13).performClick() })
        assertEquals(goods(list, 4)[0].tradeId, opens { item(list, 15).performClick() })
        assertEquals("600100000001", opens {
            // The child whose left edge equals the pager's scroll offset is the banner page on
            // screen, whatever other children the pager keeps.
            val pager = (item(list, 0) as UltraViewPager).viewPager
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
        })
        val message = home.findViewById<View>(R.id.message_btn)
        // Signed out, the message button opens login; after signIn the same button opens
        // MessageFragment, whose list fills from the server.
        assertEquals("LoginFragment", opens { message.performClick() })
        signIn()
        message.performClick()
        idle()
        val messages = (main.topFragment() as MessageFragment).view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitList(messages) { messages.adapter!!.itemCount > 0 }
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun signedOutWithNoHistory() {
        Shop.server
        UserManager.clear()
        // Removing the _search_history entry from Paper makes the history assertions start from
        // nothing.
        Paper.book().delete("_search_history")
    }

    private fun openSearch(main: MainActivity): SearchFragment {
        main.tabPages()[0].view!!.findViewById<View>(R.id.search_box).performClick()
        idle()
        return main.topFragment() as SearchFragment
    }

    private fun search(page: SearchFragment, keyword: String) {
        val box = page.view!!.findViewById<EditText>(R.id.search_box)
        box.setText(keyword)
        // Sends the editor action of the keyboard's search key, which submits the keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * History is read as the shown texts of the page's list, which end with the 清除历史记录 entry when
     * any keyword is stored.
     */
    private fun history(page: SearchFragment) = visibleTexts(page.view!!.findViewById(R.id.mRecyclerView))

    @Test
    fun aKeywordOpensItsResultsAndTheHistoryEntrySearchesAgain() {
        val main = launchMain()
        val search = openSearch(main)
        search(search, "帆布")
        val results = main.topFragment() as CommonGoodsListFragment
        val list = results.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitList(list) { goods(list).isNotEmpty() }
        assertEquals(listOf("帆布鞋女小白鞋百搭", "帆布托特包单肩包"), goods(list).map { it.shortTitle })

        main.onBackPressed()
        idle()
        // After one search the history holds the keyword followed by the clear entry.
        assertEquals(listOf("帆布", "清除历史记录"), history(search))
        // Tapping a history entry searches it again, and the new list page titles itself with the
        // keyword.
        tap(search.view!!.findViewById(R.id.mRecyclerView), "帆布")
        val again = (main.topFragment() as CommonGoodsListFragment).view!!
        assertEquals("帆布", again.findViewById<TextView>(R.id.toolbar_title).text)
        val list2 = again.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitList(list2) { goods(list2).size == 2 }
    }

    @Test
    fun historyKeepsEachKeywordOnceAcrossVisitsUntilCleared() {
        val main = launchMain()
        var search = openSearch(main)
        search(search, "")
        // An empty keyword only shows a toast: the search page stays on top and history gains
        // nothing.
        assertEquals("搜索内容不能为空", lastToast())
        assertSame(search, main.topFragment())
        // 面膜 is searched twice but stored once.
        for (keyword in listOf("面膜", "帆布", "面膜")) {
            search(search, keyword)
            main.onBackPressed()
            idle()
        }
        // Cancel leaves search; reopening it shows the history kept across visits.
        search.view!!.findViewById<View>(R.id.cancel_btn).performClick()
        idle()

        search = openSearch(main)
        assertEquals(listOf("面膜", "帆布", "清除历史记录"), history(search))
        // Clearing removes the keywords while the clear entry stays until the page is left;
        // reopened, the list is empty.
        tap(search.view!!.findViewById(R.id.mRecyclerView), "清除历史记录")
        assertEquals(listOf("清除历史记录"), history(search))
        search.view!!.findViewById<View>(R.id.cancel_btn).performClick()
        idle()
        assertEquals(emptyList<String>(), history(openSearch(main)))
    }
}

@RunWith(RobolectricTestRunner::class)
class GoodsListTest {

    /**
     * Waits for the full 25-row home, taps the row at homePosition, and returns the opened list's
     * RecyclerView once goods arrive.
     */
    private fun open(main: MainActivity, homePosition: Int): RecyclerView {
        val home = main.homeList()
        waitList(home) { home.adapter!!.itemCount == 25 }
        item(home, homePosition).performClick()
        idle()
        val list = (main.topFragment() as CommonGoodsListFragment).view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitList(list) { goods(list).isNotEmpty() }
        return list
    }

    @Before
    fun signedOut() {
        Shop.server
        UserManager.clear()
    }

    @Test
    fun theTitleChoosesTheChannel() {
        val main = launchMain()
        // Row 12, the last hot module, must show chaoRenQi's page 1, and row 1, the 女装 category,
        // typeName's page 1 for that category.
        assertEquals(ids(DataManager.ins.chaoRenQi(1, "desc", 1, 10, "")), ids(goods(open(main, 12))))
        main.onBackPressed()
        idle()
        assertEquals(ids(DataManager.ins.typeName(1, "desc", 1, 10, "女装")), ids(goods(open(main, 1))))
    }

    @Test
    fun loadMoreAppendsTheNextPageAndSortTabsReloadFromPageOne() {
        val main = launchMain()
        val list = open(main, 12)
        val firstPage = ids(goods(list))
        assertEquals(10, firstPage.size)
        loadMore(list)
        // The first 10 stay in place and 3 new distinct goods follow.
        waitList(list) { goods(list).size == 13 }
        assertEquals(firstPage, ids(goods(list)).take(10))
        assertEquals(13, ids(goods(list)).distinct().size)

        val page = main.topFragment()!!.view!!
        // The price tab reloads page 1 in a new order; loaded on to 13 goods, the list stays
        // sorted highest first across the page join.
        page.findViewById<View>(R.id.item_type_price).performClick()
        waitList(list) { goods(list).size == 10 && ids(goods(list)) != firstPage }
        loadMore(list)
        waitList(list) { goods(list).size == 13 }
        assertEquals(prices(list).sortedDescending(), prices(list))

        // Going back to the all tab reloads the original first page.
        page.findViewById<View>(R.id.item_type_all).performClick()
        waitList(list) { ids(goods(list)) == firstPage }
    }

    @Test
    fun aListThatCannotLoadSaysSo() {
        val main = launchMain()
        val home = main.homeList()
        waitList(home) { home.adapter!!.itemCount == 25 }
        // Row 12 is tapped while the server is down, so the list's first request fails; the page
        // must still open, show the HTTP 503 toast, and leave nothing for RxJava's global handler.
        val unhandled = withServerDown {
            item(home, 12).performClick()
            idleUntilFailureShown()
        }
        assertTrue(main.topFragment() is CommonGoodsListFragment)
        assertEquals(emptyList<Throwable>(), unhandled)
    }
}

@RunWith(RobolectricTestRunner::class)
class TabListsTest {

    /**
     * Opens the tab [title]: its channel's goods ([size], one page), a load-more that finds no next
     * page, the price tab (highest first), the category filter from Paper and a tap on a goods.
     */
    private fun tabList(title: String, page: Class<out Fragment>, size: Int, category: String, inCategory: Set<String>) {
        Shop.server
        UserManager.clear()
        val main = launchMain()
        // Waits until Paper holds _category, which the filter drawer lists.
        idleUntil { Paper.book().contains("_category") }
        main.tapTab(title)
        val root = main.tabPages().single { it.javaClass == page }.view!!
        val list = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitList(list) { goods(list).size == size }
        // All size goods fit one page, so a load-more adds nothing and the distinct count stays at
        // size.
        loadMore(list)
        waitList(list) { true }
        assertEquals(size, ids(goods(list)).distinct().size)

        root.findViewById<View>(R.id.item_type_price).performClick()
        // Waits until prices run highest first, then checks that sorting kept size goods.
        waitList(list) { prices(list) == prices(list).sortedDescending() }
        assertEquals(size, goods(list).size)

        // Robolectric draws nothing, so the drawer never slides in; its list is read and tapped as laid out.
        root.findViewById<View>(R.id.toolbar_right_btn).performClick()
        idle()
        val filter = root.findViewById<RecyclerView>(R.id.mFilterCategoryRecyclerView)
        assertEquals(listOf("全部") + CATEGORIES, rows<String>(filter))
        // Filter row 0 is 全部, so a category's row is its CATEGORIES index plus one; for example,
        // 数码 at index 5 is row 6.
        item(filter, CATEGORIES.indexOf(category) + 1).performClick()
        // Filtering keeps the price order and leaves exactly the given ids.
        waitList(list) { ids(goods(list)).toSet() == inCategory }
        assertEquals(prices(list).sortedDescending(), prices(list))
        item(filter, 0).performClick() // "全部": every category again
        waitList(list) { goods(list).size == size }

        // A tap on the first goods opens its details with its tradeId as the argument.
        val first = goods(list)[0].tradeId
        item(list, 0).performClick()
        assertEquals(first, (main.topFragment() as GoodsDetailsFragment).arguments!!.getString("tradeId"))
        main.onBackPressed()
        idle()
    }

    @Test
    fun videoTab() = tabList("短视频", VideoFragment::class.java, 6, "数码", setOf("600100000019"))

    @Test
    fun superDealsTab() = tabList("超级划算", CouponFragment::class.java, 10, "家居", setOf("600100000024", "600100000025"))

    @Test
    fun brandTab() = tabList("品牌团", BrandFragment::class.java, 10, "鞋包", setOf("600100000027", "600100000028"))
}

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    @Test
    fun aReplyWithCode20001SignsOutAndOpensLogin() {
        signIn("13800000003")
        val main = launchMain()
        idle()
        // The stored token is replaced with one the server does not know, so the next signed-in
        // request is expected to get code 20001.
        UserManager.saveToken("no-such-token")
        // Home asks for the unread count each time it shows again.
        main.tapTab("短视频")
        main.tapTab("首页")
        // Waits for LoginFragment on top, then checks that the token is gone and exactly one login
        // page was pushed.
        idleUntil { main.topFragment() is LoginFragment }
        assertFalse(UserManager.isToken())
        assertEquals(1, main.supportFragmentManager.fragments.count { it is LoginFragment })
    }
}
