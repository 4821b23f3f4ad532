// Stand-in for Fragmentation's SupportFragment (not served here): only the members this app calls.
package me.yokeyword.fragmentation

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.inputmethod.InputMethodManager

open class SupportFragment : Fragment(), ISupportFragment {

    /** Back-stack entry of the start() that added this page; -1 for a root page. */
    internal var stackEntryId = -1

    // Set on a page opened by startForResult; reported to resultCaller when the page pops.
    internal var resultCaller: SupportFragment? = null
    internal var resultRequestCode = 0
    internal var resultCode = ISupportFragment.RESULT_CANCELED
    internal var resultData: Bundle? = null

    /** Set by popTo on the pages it removes, which the manager briefly shows on their way out. */
    internal var popping = false

    private var supportVisible = false
    private var lazyInitDone = false
    private var createdState: Bundle? = null

    /** The page below this one in the same FragmentManager. */
    val preFragment: ISupportFragment?
        get() {
            val pages = FragmentStack.pages(fragmentManager ?: return null)
            val i = pages.indexOf(this)
            return if (i > 0) pages[i - 1] else null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createdState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        updateSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isAdded) updateSupportVisible()
    }

    /** Visible: resumed, not hidden, not being popped, the current page of a pager, inside a visible parent. */
    private fun updateSupportVisible() {
        val parent = parentFragment
        val visible = isResumed && !isHidden && !popping && userVisibleHint && when (parent) {
            null -> true
            is SupportFragment -> parent.supportVisible
            else -> parent.isResumed && !parent.isHidden
        }
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(createdState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        if (isAdded) {
            for (child in childFragmentManager.fragments) {
                if (child is SupportFragment) child.updateSupportVisible()
            }
        }
    }

    override fun onSupportVisible() {
    }

    override fun onSupportInvisible() {
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
    }

    override fun onBackPressedSupport(): Boolean = false

    /**
     * Opens [toFragment] over this page in this page's container and FragmentManager; pop()
     * returns here. With SINGLETOP nothing happens when this page is of the same class.
     */
    fun start(toFragment: SupportFragment, launchMode: Int = ISupportFragment.STANDARD) {
        FragmentStack.start(requireFragmentManager(), this, toFragment, launchMode, id,
            (activity as? SupportActivity)?.fragmentAnimator)
    }

    /** Like start(); when [toFragment] pops, this page's onFragmentResult gets [requestCode]. */
    fun startForResult(toFragment: SupportFragment, requestCode: Int) {
        toFragment.resultCaller = this
        toFragment.resultRequestCode = requestCode
        toFragment.resultCode = ISupportFragment.RESULT_CANCELED
        toFragment.resultData = null
        start(toFragment)
    }

    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        this.resultCode = resultCode
        resultData = bundle
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
    }

    /** Pops the top page of the FragmentManager holding this page. */
    fun pop() {
        FragmentStack.pop(fragmentManager ?: return)
    }

    /** Pops back to the last page of [targetFragmentClass] in this page's FragmentManager. */
    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        FragmentStack.popTo(fragmentManager ?: return, targetFragmentClass, includeTargetFragment)
    }

    /** Adds child pages to [containerId]; the one at [showPosition] is shown, the rest hidden. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: SupportFragment?) {
        FragmentStack.loadRoots(childFragmentManager, containerId, showPosition, toFragments)
    }

    /** Shows a child page and hides [hideFragment], or every other child page when it is null. */
    fun showHideFragment(showFragment: SupportFragment?, hideFragment: SupportFragment?) {
        if (showFragment == null || showFragment === hideFragment) return
        val fm = childFragmentManager
        val ft = fm.beginTransaction().show(showFragment)
        if (hideFragment != null) {
            ft.hide(hideFragment)
        } else {
            FragmentStack.pages(fm).filter { it !== showFragment }.forEach { ft.hide(it) }
        }
        ft.commitAllowingStateLoss()
        FragmentStack.executeNow(fm)
    }

    fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T? =
        childFragmentManager.fragments.lastOrNull { it.javaClass == fragmentClass }?.let { fragmentClass.cast(it) }

    fun hideSoftInput() {
        val activity = activity ?: return
        val focused = activity.currentFocus ?: view ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
