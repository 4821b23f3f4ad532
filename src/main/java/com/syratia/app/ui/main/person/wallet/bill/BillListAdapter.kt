/*
 * Flattens a list of BillModel sections into one RecyclerView list, where each section with at
 * least one child gets a header row followed by one row per child BillEntity. getItemCount builds
 * mHeaderLocationMap, so it must run before view types or binding are requested. getItemViewType
 * and onBindViewHolder then read that map, and getSectionIndex caches each child row's section and
 * its index inside that section. setNewData clears every cache before the data is replaced.
 */
package com.syratia.app.ui.main.person.wallet.bill

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.syratia.app.R
import com.syratia.app.data.models.BillModel
import com.syratia.app.ui.base.BaseViewHolder
import com.syratia.app.ui.base.BaseVlayoutListAdapter

class BillListAdapter(helper: LayoutHelper) : BaseVlayoutListAdapter<BillModel, BillListViewHolder>(helper = helper) {

    /**
     * Key is the list position of a header row and value is its section's index in mData; only
     * getItemCount fills it.
     */
    private var mHeaderLocationMap = SparseIntArray()
    /**
     * Caches the mData section index for each child list position, while mPositionMap caches that
     * child's index inside its section.
     */
    private var mSectionMap = SparseIntArray()
    private var mPositionMap = SparseIntArray()
    /**
     * These layout ids also serve as the view types returned by getItemViewType, so
     * onCreateViewHolder inflates whichever id it receives.
     */
    private var mSectionId = R.layout.item_wallet_list_header
    private  val mResLayout=R.layout.item_wallet_list_nor

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillListViewHolder {
        val holder:BillListViewHolder
        if (viewType == mSectionId) {
            var view = LayoutInflater.from(parent.context).inflate(mSectionId, parent, false)
            holder=BillListViewHolder(view)
        } else {
            var view = LayoutInflater.from(parent.context).inflate(mResLayout, parent, false)
            holder=BillListViewHolder(view)
        }
        return holder
    }


    override fun onBindViewHolder(holder: BillListViewHolder, position: Int) {
        if (isSectioned(position)) {
            // mHeaderLocationMap turns the header's list position into its section's data index.
            convertHeaderItem(holder, getItem(mHeaderLocationMap.get(position)));
        } else {
            var section: Int = getSectionIndex(position);
            var absoPsition: Int = position - (section + 1);
            holder.itemView.setTag(position);
            holder.itemView.setContentDescription("child");
            convertChildItem(holder, section, mPositionMap.get(position), absoPsition);
        }
    }

    private fun convertChildItem(
        holder: BillListViewHolder,
        section: Int,
        relativePosition: Int,
        absoPsition: Int
    ) {
        val item = getItem(section)
        val childs = item?.childs
        // childs cannot be null here, because only sections with a non-empty childs list are given
        // header and child positions.
        holder.bindBill(childs!![relativePosition])
    }

    fun convertHeaderItem(helper: BaseViewHolder<BillModel>, item: BillModel?) {

        // Prints the header model to standard output each time a header is bound.
        println("header:$item")
        val view = helper.itemView.findViewById<TextView>(R.id.header_title);
        view.text = item?.header;
    }

    override fun convert(holder: BillListViewHolder, item: BillModel?) {

    }

    override fun getItemViewType(position: Int): Int {
        return if (isSectioned(position)) mSectionId else mResLayout;
    }

    fun getItemChildCount(section: Int): Int {
        val item = getItem(section)
        val childs = item?.childs
        return childs?.size ?: 0
    }

    private fun isSectioned(position: Int): Boolean {
        // -1 is never stored as a section index, so it marks positions that are not header keys.
        return mHeaderLocationMap.get(position, -1) != -1;
    }

    // Maps a list position to its section and caches the position inside that section
    private fun getSectionIndex(itemPosition: Int): Int {
        // Each position is resolved once, and a missing entry in either cache triggers a rescan.
        if (mSectionMap.get(itemPosition, -1) == -1 || mPositionMap.get(itemPosition, -1) == -1) {
            synchronized(mHeaderLocationMap) {
                var lastSectionIndex = -1;
                for (i in 0 until mHeaderLocationMap.size()) {
                    // SparseIntArray keeps keys in ascending order, so the loop stops at the first
                    // header at or after the position. For example, with headers at 0 and 3,
                    // position 5 gives lastSectionIndex 3 and child index 5-3-1 = 1.
                    if (itemPosition > mHeaderLocationMap.keyAt(i)) {
                        lastSectionIndex = mHeaderLocationMap.keyAt(i);
                    } else {
                        break;
                    }
                }
                mSectionMap.put(itemPosition, mHeaderLocationMap.get(lastSectionIndex));
                mPositionMap.put(itemPosition, itemPosition - lastSectionIndex - 1);
            }
        }
        return mSectionMap.get(itemPosition);
    }


    override fun setNewData(data: ArrayList<BillModel>?) {
        // cached positions belong to the old data
        mHeaderLocationMap.clear()
        mSectionMap.clear()
        mPositionMap.clear()
        super.setNewData(data)
    }


    override fun addData(data: ArrayList<BillModel>?) {
        super.addData(data)
    }


    override fun getItemCount(): Int {
        var count = 0;

        // For example, sections with 2, 0 and 3 children put headers at positions 0 and 3 and
        // return 7; the empty section gets no rows.
        for (i in 0 until mData.size) {
            var itemCount = getItemChildCount(i);
            if (itemCount > 0) {
                // Existing keys are overwritten, so calling this again with unchanged data leaves
                // the map the same.
                mHeaderLocationMap.put(count, i);
                count += itemCount + 1;
            }
        }

        return count;
    }

    fun isLineFeed(position: Int): Boolean {
        // Returns true exactly for header rows.
        return isSectioned(position);
    }

}
