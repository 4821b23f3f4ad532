// Stand-in for Fragmentation's SupportActivity (not served here): only the members this app calls.
package me.yokeyword.fragmentation

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportActivity : AppCompatActivity() {

    /** Used by every start() of this activity's pages. */
    internal var fragmentAnimator: FragmentAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentAnimator = onCreateFragmentAnimator()
    }

    open fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    /** Adds the first page to [containerId]; it has no back-stack entry, so Back there finishes. */
    fun loadRootFragment(containerId: Int, toFragment: SupportFragment) {
        FragmentStack.loadRoots(supportFragmentManager, containerId, 0, arrayOf(toFragment))
    }

    /** Opens [toFragment] over the top page, in that page's container. */
    fun start(toFragment: SupportFragment, launchMode: Int = ISupportFragment.STANDARD) {
        val top = FragmentStack.top(supportFragmentManager) ?: return
        FragmentStack.start(supportFragmentManager, top, toFragment, launchMode, top.id, fragmentAnimator)
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        supportFragmentManager.fragments.lastOrNull { it.javaClass == fragmentClass }?.let { fragmentClass.cast(it) }

    /**
     * Back goes first to the visible pages, innermost first, through onBackPressedSupport. If none
     * consumes it, the innermost FragmentManager with a started page pops it; with none the
     * activity finishes.
     */
    override fun onBackPressed() {
        val chain = ArrayList<SupportFragment>()
        var page = FragmentStack.top(supportFragmentManager)
        while (page != null) {
            chain.add(0, page)
            page = FragmentStack.top(page.childFragmentManager)
        }
        if (chain.any { it.onBackPressedSupport() }) return
        val fm = chain.mapNotNull { it.fragmentManager }.firstOrNull { it.backStackEntryCount > 0 }
        if (fm != null) FragmentStack.pop(fm) else super.onBackPressed()
    }
}
