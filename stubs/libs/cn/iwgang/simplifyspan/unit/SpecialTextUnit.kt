// Stand-in for SimplifySpan (not served here): only the members this app calls.
package cn.iwgang.simplifyspan.unit

/** A piece of text with its own colour (null: the view's own colour). */
class SpecialTextUnit(text: String?) {
    val text: String = text ?: ""
    var textColor: Int? = null
        private set

    fun setTextColor(color: Int): SpecialTextUnit {
        textColor = color
        return this
    }
}
