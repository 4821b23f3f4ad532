// Stand-in for Fragmentation's DefaultHorizontalAnimator (not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim

/**
 * The library's slide animations are resources that are not served here, so this animator
 * carries none and pages switch without animation. (A view animation would also never end under
 * Robolectric, which does not draw, and would keep popped pages alive.)
 */
class DefaultHorizontalAnimator : FragmentAnimator()
