/*
 * Builds the search screen: a vlayout DelegateAdapter list of saved search keywords followed by
 * one clear-history footer. Keywords are stored with Paper under "_search_history" as a
 * LinkedHashSet, so each keyword is kept once, in the order it was first saved. Submitting the
 * search box saves the keyword and opens CommonGoodsListFragment with it. Tapping a saved keyword
 * opens the same screen without saving it again. initializedView must run before onSupportVisible,
 * because loading the history uses the adapters set up there.
 */
package com.syratia.app.ui.main.index.sarch

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.ui.main.index.CommonGoodsListFragment
import com.syratia.app.util.dp2px

import io.paperdb.Paper

import java.util.ArrayList
import java.util.LinkedHashSet

import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment() {

    companion object{
        fun newInstance():SearchFragment{
            return SearchFragment();
        }
    }

    private lateinit var mAdapter:DelegateAdapter
    private lateinit var mHistoryAdapter:SearchHistoryAdapter
    // Attached to mAdapter only once a stored history is found, and then always placed after the
    // history adapter.
    private lateinit var mClearHistoryAdapter:SearchHistoryFooterAdapter
    override fun getRootViewLayoutId(): Int = R.layout.fragment_search

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {

        view!!.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            pop()
            hideSoftInput()
        }

        val viewPool = RecyclerView.RecycledViewPool()
        mRecyclerView.setRecycledViewPool(viewPool)
        viewPool.setMaxRecycledViews(0, 20)

        //创建VirtualLayoutManager对象
        val layoutManager = VirtualLayoutManager(getHostActivity())
        mRecyclerView.layoutManager = layoutManager
        //创建DelegateAdapter对象
        mAdapter = DelegateAdapter(layoutManager,true)
        //创建搜索历史记录适配器
        val historyHelper = LinearLayoutHelper().apply {
            setDividerHeight(context!!.dp2px(1))
            setBgColor(getResColor(R.color.color_f5f5f5))
            setMargin(0,context!!.dp2px(1),0,context!!.dp2px(1))
            mHistoryAdapter = SearchHistoryAdapter(this)
        }
        mHistoryAdapter.mItemClickListener = object :IOnItemClickListener<String>{
            override fun onItemClick(view: View, position: Int, data: String) {
                start(CommonGoodsListFragment.newInstance(data, 1))
            }
        }
        // Added before any footer, so saved keywords render above the clear button.
        mAdapter.addAdapter(mHistoryAdapter)

        // 创建清除搜索记录底部按钮
        val clearHistoryHelper = SingleLayoutHelper().apply {
            setPadding(context!!.dp2px(10), context!!.dp2px(20), context!!.dp2px(10),context!!.dp2px(10))
            setBgColor(getResColor(R.color.color_f5f5f5))
            mClearHistoryAdapter = SearchHistoryFooterAdapter(this)
        }
        // This must be set before the footer adapter creates its holder, since
        // SearchHistoryFooterAdapter captures the listener in onCreateViewHolder. That holds here
        // because the footer is only attached later, in loadSearchHistory.
        mClearHistoryAdapter.mItemClickListener = object :IOnItemClickListener<String>{
            override fun onItemClick(view: View, position: Int, data: String) {
                // Empties the visible rows and deletes the stored key, so the next
                // loadSearchHistory reads null and changes nothing.
                mHistoryAdapter.clearData()
                clearHistory()
            }
        }


        // Only the IME search action is handled. Returning true consumes it; false, for other
        // actions or an empty box, leaves the event to default handling.
        view!!.findViewById<EditText>(R.id.search_box).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchKeyWords = view!!.findViewById<EditText>(R.id.search_box).text.toString()
                if (TextUtils.isEmpty(searchKeyWords)) {
                    showToast("搜索内容不能为空")
                    return@setOnEditorActionListener false
                }
                saveHistory(searchKeyWords)
                start(CommonGoodsListFragment.newInstance(searchKeyWords, 1))
                hideSoftInput()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        //mRecyclerView设置adapter
        mRecyclerView.adapter = mAdapter;
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads on each visibility change, so a keyword saved by the last search shows on
        // return.
        loadSearchHistory()
    }

    override fun onClick(v: View?) {

    }

    override fun initializedData() {
    }

    /**
     * 加载搜索历史记录
     */
    private fun loadSearchHistory() {
        // Null when nothing has been saved or after clearHistory has deleted the key; then the
        // adapters are left as they are.
        val searchHistory = Paper.book().read<LinkedHashSet<String>>("_search_history")
        if (searchHistory != null) {
            val temps:ArrayList<String> = ArrayList()
            for (tmp in searchHistory) {
                temps.add(tmp)
            }
            mHistoryAdapter.setNewData(temps)
            // Removing before adding keeps the footer attached only once however often this runs,
            // and puts it last, after the history rows.
            mAdapter.removeAdapter(mClearHistoryAdapter)
            mAdapter.addAdapter(mClearHistoryAdapter)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun saveHistory(keyword: String) {
        // The empty-set default makes the first save start a new set. Re-adding a keyword changes
        // nothing, since it is a set, and the whole set is written back each time, e.g. saving
        // "a", "b", "a" stores [a, b].
        val searchHistory = Paper.book().read("_search_history", LinkedHashSet<String>())
        searchHistory?.add(keyword)
        Paper.book().write("_search_history", searchHistory)
    }

    private fun clearHistory() {
        Paper.book().delete("_search_history")
    }
}
