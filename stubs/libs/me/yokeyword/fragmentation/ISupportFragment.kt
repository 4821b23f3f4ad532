// Stand-in for Fragmentation's ISupportFragment (not served here): only the members this app calls.
package me.yokeyword.fragmentation

import android.os.Bundle

interface ISupportFragment {

    companion object {
        /** start(): always pushes a new page. */
        const val STANDARD = 0
        /** start(): a page of the same class already on top is kept instead of pushing another. */
        const val SINGLETOP = 1

        /** Result a started page reports when it pops without calling setFragmentResult. */
        const val RESULT_CANCELED = 0
        /** Same value as Activity.RESULT_OK, which callers mix with this one. */
        const val RESULT_OK = -1
    }

    fun onSupportVisible()

    fun onSupportInvisible()

    /** Runs once, the first time the fragment becomes visible, before onSupportVisible. */
    fun onLazyInitView(savedInstanceState: Bundle?)

    /** Returns true when the fragment consumed Back. */
    fun onBackPressedSupport(): Boolean

    fun setFragmentResult(resultCode: Int, bundle: Bundle?)

    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)
}
