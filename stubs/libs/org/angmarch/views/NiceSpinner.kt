// Stand-in for NiceSpinner (not served here): only the members this app calls.
package org.angmarch.views

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import android.widget.TextView

/**
 * Shows the chosen entry of its list; a tap opens the list below it, and picking an entry shows
 * it and reports it to [onItemSelectedListener].
 */
class NiceSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? = null

    private val popup = ListPopupWindow(context)
    private var adapter: ListAdapter? = null

    init {
        popup.anchorView = this
        popup.isModal = true
        popup.setOnItemClickListener { parent, view, position, id ->
            show(position)
            popup.dismiss()
            onItemSelectedListener?.onItemSelected(parent, view, position, id)
        }
        setOnClickListener { if (adapter != null) popup.show() }
    }

    /** Attaches the list and shows its first entry. */
    fun setAdapter(adapter: ListAdapter) {
        this.adapter = adapter
        popup.setAdapter(adapter)
        if (adapter.count > 0) show(0)
    }

    private fun show(position: Int) {
        text = adapter?.getItem(position)?.toString()
    }
}
