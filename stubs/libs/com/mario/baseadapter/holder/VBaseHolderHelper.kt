// Stand-in for the sectioned vlayout adapter (not served here): only the members this app calls.
package com.mario.baseadapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class VBaseHolderHelper(view: View) : RecyclerView.ViewHolder(view) {

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(viewId: Int): T = itemView.findViewById<View>(viewId) as T

    fun setText(viewId: Int, text: CharSequence?): VBaseHolderHelper {
        itemView.findViewById<TextView>(viewId).text = text
        return this
    }
}
