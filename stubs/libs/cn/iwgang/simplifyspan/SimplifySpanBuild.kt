// Stand-in for SimplifySpan (not served here): only the members this app calls.
package cn.iwgang.simplifyspan

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

/** Joins plain text and [SpecialTextUnit]s, in order, into one styled text. */
class SimplifySpanBuild(text: String) {

    private val builder = SpannableStringBuilder(text)

    fun append(text: String): SimplifySpanBuild {
        builder.append(text)
        return this
    }

    fun append(unit: SpecialTextUnit): SimplifySpanBuild {
        val start = builder.length
        builder.append(unit.text)
        unit.textColor?.let {
            builder.setSpan(ForegroundColorSpan(it), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun build(): SpannableStringBuilder = builder
}
