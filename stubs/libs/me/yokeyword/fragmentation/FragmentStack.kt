// Stand-in for Fragmentation's transaction handling (not served here): the back stack shared by
// SupportActivity and SupportFragment.
package me.yokeyword.fragmentation

import android.support.v4.app.FragmentManager
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * Every start() is one back-stack entry of the FragmentManager holding the page it starts from:
 * the new page is added to that page's container and the old one hidden. Root pages are added
 * without an entry, so popping stops at them.
 */
internal object FragmentStack {

    fun pages(fm: FragmentManager): List<SupportFragment> = fm.fragments.filterIsInstance<SupportFragment>()

    /** The page on top: the last one added that is not hidden. */
    fun top(fm: FragmentManager): SupportFragment? =
        pages(fm).lastOrNull { !it.isHidden && it.userVisibleHint }

    fun loadRoots(fm: FragmentManager, containerId: Int, showPosition: Int, pages: Array<out SupportFragment?>) {
        val ft = fm.beginTransaction()
        pages.forEachIndexed { i, page ->
            if (page != null) {
                ft.add(containerId, page, page.javaClass.name)
                if (i != showPosition) ft.hide(page)
            }
        }
        ft.commitAllowingStateLoss()
        executeNow(fm)
    }

    fun start(
        fm: FragmentManager, from: SupportFragment?, to: SupportFragment, launchMode: Int,
        containerId: Int, animator: FragmentAnimator?
    ) {
        if (launchMode == ISupportFragment.SINGLETOP && from != null && from.javaClass == to.javaClass) return
        val ft = fm.beginTransaction()
        if (animator != null) {
            ft.setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit)
        }
        ft.add(containerId, to, to.javaClass.name)
        if (from != null) ft.hide(from)
        to.stackEntryId = ft.addToBackStack(to.javaClass.name).commitAllowingStateLoss()
        executeNow(fm)
    }

    /** Pops the last start() of [fm]; a page started for a result reports it to its caller. */
    fun pop(fm: FragmentManager) {
        val count = fm.backStackEntryCount
        if (count == 0) return
        val entryId = fm.getBackStackEntryAt(count - 1).id
        val popped = pages(fm).filter { it.stackEntryId == entryId }
        fm.popBackStackImmediate()
        popped.forEach { deliverResult(it) }
    }

    /** Pops every page above the last page of class [cls] in [fm], and that page too if [inclusive]. */
    fun popTo(fm: FragmentManager, cls: Class<*>, inclusive: Boolean) {
        val pages = pages(fm)
        val target = pages.indexOfLast { it.javaClass == cls }
        if (target < 0) return
        val popped = pages.subList(if (inclusive) target else target + 1, pages.size).filter { it.stackEntryId >= 0 }
        if (popped.isEmpty()) return
        popped.forEach { it.popping = true }
        fm.popBackStackImmediate(popped.first().stackEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        popped.asReversed().forEach { deliverResult(it) }
    }

    private fun deliverResult(page: SupportFragment) {
        val caller = page.resultCaller ?: return
        page.resultCaller = null
        // A caller popped along with the page has nobody left to tell.
        if (caller.isAdded) caller.onFragmentResult(page.resultRequestCode, page.resultCode, page.resultData)
    }

    /**
     * Runs the committed transaction at once. Inside another transaction of the same manager (a
     * page started from a lifecycle callback) that is refused; the manager has then already
     * scheduled it on the main looper.
     */
    fun executeNow(fm: FragmentManager) {
        try {
            fm.executePendingTransactions()
        } catch (e: IllegalStateException) {
        }
    }
}
