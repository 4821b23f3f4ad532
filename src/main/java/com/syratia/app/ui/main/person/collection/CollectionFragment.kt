/*
 * Shows the signed-in user's favorited goods in a two-column grid and lets the user delete a
 * selection of them. The refresh layout calls loadGoodsData, which fetches favorites with the user
 * token, then replaces or appends the adapter data and advances the paging model. The error or
 * completion callback stops the refresh indicator. The toolbar button toggles the adapter's edit
 * mode and shows the bottom bar with select-all and delete. A successful delete reloads the list
 * and leaves edit mode. mPagingModel is created in initializedData before autoRefresh, so no load
 * may run before that call.
 */
package com.syratia.app.ui.main.person.collection

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.base.IOnItemClickListener
import com.syratia.app.ui.details.GoodsDetailsFragment
import com.syratia.app.util.dp2px
import com.prilaria.feedel.data.DataManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers

class CollectionFragment : BaseFragment(), OnRefreshListener, OnLoadmoreListener {

    private lateinit var mListAdapter: CollectionListAdapter

    /**
     * Reset when a refresh starts and advanced only after a non-empty result.
     */
    private lateinit var mPagingModel: PagingBean

    override fun parseArguments(extras: Bundle?) {

    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_collection
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        // Load-more is switched off, so loads come through onRefresh with refresh set to true.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
        val layoutManager = VirtualLayoutManager(getHostActivity())
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager

        val mAdapter = DelegateAdapter(layoutManager, true)
        // Two columns, with the same 10dp value for horizontal gap, vertical gap and all four
        // margins.
        val helper = GridLayoutHelper(2)
        val margin = context!!.dp2px(10)
        helper.hGap = margin
        helper.setAutoExpand(false)
        helper.vGap = margin
        helper.setMargin(margin, margin, margin, margin)
        mListAdapter = CollectionListAdapter(helper)
        mAdapter.addAdapter(mListAdapter)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        mListAdapter.mItemClickListener = object : IOnItemClickListener<GoodsEntity>{
            override fun onItemClick(view: View, position: Int, t: GoodsEntity) {
                // tradeId is asserted non-null, so an item without one throws here instead of
                // opening details.
                start(GoodsDetailsFragment.newInstance(t.tradeId!!))
            }
        }
        view!!.findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListener {
            changeBtn()
        }
        view!!.findViewById<ImageView>(R.id.select_all_box).setOnClickListener {
            // Select-all only acts in edit mode. The icon is set from isAll after the toggle so it
            // shows the adapter's actual state.
            if (mListAdapter.isEdit){
                mListAdapter.setSelectAll(!mListAdapter.isAll)
                view!!.findViewById<ImageView>(R.id.select_all_box).setImageResource(if (mListAdapter.isAll) R.mipmap.ic_checked_selete else R.mipmap.ic_all_selete)
            }
        }
        view!!.findViewById<TextView>(R.id.delete_btn).setOnClickListener {
            deleteFavorites()
        }
    }

    private fun changeBtn(){
        mListAdapter.isEdit = !mListAdapter.isEdit
        // While editing, the button offers "完成" to finish, otherwise "编辑" to start editing.
        view!!.findViewById<TextView>(R.id.toolbar_right_btn).text = if(mListAdapter.isEdit) "完成" else "编辑"
        // The select-all icon is re-synced on every toggle so it matches isAll when the bottom bar
        // appears.
        view!!.findViewById<ImageView>(R.id.select_all_box).setImageResource(if (mListAdapter.isAll) R.mipmap.ic_checked_selete else R.mipmap.ic_all_selete)
        view!!.findViewById<RelativeLayout>(R.id.edit_bottom_layer).visibility = if(mListAdapter.isEdit) View.VISIBLE else View.GONE
    }

    private fun deleteFavorites(){
        if (mListAdapter.isEdit){
            // The isEmpty check keeps substring from running on an empty string, where length - 1
            // would be -1 and throw. The substring drops the last character, e.g. "3,7," becomes
            // "3,7".
            if (!TextUtils.isEmpty(mListAdapter.getSelectGoodsId())){
                val ids = mListAdapter.getSelectGoodsId()
                showLoadingDialog()
                addDisposable(DataManager.ins.deleteCommodityFavorite(UserManager.getToken()!!, ids.substring(0, ids.length - 1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { closeLoadingDialog() }
                        .subscribe ({
                            // The server message is shown whether or not the delete succeeded.
                            showToast(it.msg)
                            // isEdit is true here, so changeBtn switches edit mode off after the
                            // first-page reload starts.
                            if (it.isSuccessful()){
                                loadGoodsData()
                                changeBtn()
                            }
                        }){
                            showToast(it.message)
                        })
            }
        }
    }

    override fun initializedData() {
        mPagingModel = PagingBean()
        // autoRefresh fires onRefresh and so loadGoodsData(true), which needs mPagingModel to
        // exist already.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onClick(view: View?) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        loadGoodsData()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        loadGoodsData(false)
    }

    // 请求商品数据
    private fun loadGoodsData(refresh: Boolean = true){
        if (refresh){
            mPagingModel.restPageIndex()
        }
        // 请求数据
        addDisposable(DataManager.ins.selectCommodityFavorite(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({  // 成功
                    if (it.isSuccessful()){
                        if (it.dataIsNotNull()){
                            // dataIsNotNull guards the data!! below. A refresh replaces the list,
                            // otherwise the page is appended.
                            if (refresh) mListAdapter.setNewData(it.data) else mListAdapter.addData(it.data)
                            if (it.data!!.isNotEmpty()) mPagingModel.addIndex()
                        }
                    }
                }, {  // 失败: no completion follows, so the indicator is stopped here too
                    it.printStackTrace()
                    showToast(it.message)
                    if (refresh) view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh() else view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }, {  // 完成
                    // Stops whichever indicator matches the load type, the same as the error
                    // branch does.
                    if (refresh) view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh() else view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }))
    }

    companion object {

        fun newInstance() : CollectionFragment {
            // Takes no arguments, and parseArguments ignores any extras.
            return CollectionFragment()
        }
    }
}
