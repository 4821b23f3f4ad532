// Stand-in for PagerBottomTabStrip (not served here): only the members this app calls.
package me.majiajie.pagerbottomtabstrip.listener

interface OnTabItemSelectedListener {
    /** [index] became selected; [old] was selected before. */
    fun onSelected(index: Int, old: Int)

    /** The selected item was tapped again. */
    fun onRepeat(index: Int)
}
