// Stand-in for Fragmentation's FragmentAnimator (not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim

/**
 * The four animation resources a start() transaction uses (enter, exit, and the reverse pair on
 * pop); 0 means none.
 */
open class FragmentAnimator(
    val enter: Int = 0,
    val exit: Int = 0,
    val popEnter: Int = 0,
    val popExit: Int = 0
)
