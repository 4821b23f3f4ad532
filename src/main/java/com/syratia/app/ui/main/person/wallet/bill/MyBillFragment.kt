/*
 * Shows the user's bill records grouped into headed sections, fetched page by page from
 * DataManager.getMyBill and optionally filtered by a time range chosen in SelectTimeFragment.
 * initializedData creates the paging state and triggers autoRefresh. Pull-to-refresh and load-more
 * both go through loadData, which sends the token, the optional range and the page index, then
 * turns each key/value entry of the response into a BillModel section for the sectioned adapter. A
 * chosen range comes back through onFragmentResult under request code 200, which stores the bounds
 * and refreshes again. mPagingModel must be created before loadData runs, and mSectionedAdapter is
 * set in getRecyclerViewAdapter.
 */
package com.syratia.app.ui.main.person.wallet.bill

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.BillModel
import com.syratia.app.data.models.PagingBean
import com.syratia.app.ui.base.BaseListFragment
import com.syratia.app.util.dp2px
import com.syratia.app.util.visiable
import com.prilaria.feedel.data.DataManager
import com.mario.baseadapter.VBaseSectionedAdapter
import com.mario.baseadapter.holder.VBaseHolderHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import me.yokeyword.fragmentation.ISupportFragment

/**
 * 我的账单
 */
class MyBillFragment : BaseListFragment() {
    private lateinit var mPagingModel: PagingBean
    private lateinit var mSectionedAdapter: VBaseSectionedAdapter<BillModel>
    private val mHeaders = LinkedHashMap<String, BillModel>()

    /**
     * An empty value means no bound: loadData leaves the matching parameter out of the request.
     */
    private var startTime: String = ""
    private var endTime: String = ""


    override fun initializeToolbar() {
        setToolbarTitle("我的账单")
        val rightBtn = view!!.findViewById<ImageView>(R.id.right_btn)
        rightBtn.setImageResource(R.mipmap.ic_calendar)
        rightBtn.visiable()
        rightBtn.setOnClickListener {
            // Request code 200 is the one onFragmentResult checks before reading the chosen range.
            startForResult(SelectTimeFragment.newInstance(), 200)
        }
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        super.initializedView(savedInstanceState)
        // The decoration uses the same header layout the adapter uses for section headers.
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(SectionDecoration(R.layout.item_wallet_list_header))
    }

    override fun getRecyclerViewAdapter(layoutManager: RecyclerView.LayoutManager): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val layoutHelper = LinearLayoutHelper()
        layoutHelper.setBgColor(getResColor(R.color.color_f5f5f5))
        layoutHelper.setDividerHeight(context!!.dp2px(1))
        val lp = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = 0
        }
        // Each BillModel is one section: convert fills its header row, and convertChildItem fills
        // one row per entry in its childs list.
        mSectionedAdapter = object : VBaseSectionedAdapter<BillModel>(R.layout.item_wallet_list_header, R.layout.item_wallet_list_nor, layoutHelper) {
            override fun convertChildItem(helper: VBaseHolderHelper, section: Int, relativePosition: Int, absoPsition: Int) {
                val listBean = getItem(section).childs!![relativePosition]
                // categoryId 1 is the only value shown as income, with a plus sign and the
                // commission icon; any other id gets a minus sign and the withdraw icon, so amount
                // 10 with categoryId 2 shows "-10".
                helper.setText(R.id.bill_title_tv, listBean.categoryName).setText(R.id.bill_date_tv, listBean.createTime)
                        .setText(R.id.money_tv, if (listBean.categoryId == 1) "+${listBean.amount}" else "-${listBean.amount}")
                val ivType = helper.getView<ImageView?>(R.id.list_type_iv)
                ivType?.setImageResource(if (listBean.categoryId == 1) R.mipmap.ic_commission else R.mipmap.ic_withdraw)
            }

            override fun getItemChildCount(section: Int): Int {
                // childs is force-unwrapped, so a section whose childs is null throws here.
                return getItem(section).childs!!.size
            }

            override fun convert(helper: VBaseHolderHelper, section2Model: BillModel, position: Int) {
                helper.setText(R.id.header_title, section2Model.header)
            }

        }

        return mSectionedAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        loadData()
    }

    override fun initializedData() {
        mPagingModel = PagingBean()
        autoRefresh()

    }

    /**
     * Refresh is the default and resets the page index before the request; load-more passes false
     * and keeps the current index.
     */
    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            mPagingModel.restPageIndex()
        }
        val params = HashMap<String, Any>()
        params["token"] = UserManager.getToken()!!
        if (!TextUtils.isEmpty(startTime)) {
            params["startTime"] = startTime
        }
        if (!TextUtils.isEmpty(endTime)) {
            params["endTime"] = endTime
        }
        params["pageNum"] = mPagingModel.pageIndex
        params["pageSize"] = mPagingModel.pageSize
        // doFinally runs on both success and error, stopping whichever indicator this call started
        // (refresh or load-more).
        addDisposable(DataManager.ins.getMyBill(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (refresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                    }
                }
                .subscribe({
                    if (it.isSuccessful()) {
                        if (refresh) {
                            val temps = mutableListOf<BillModel>()
                            it.data?.let {
                                it.forEach {
                                    temps.add(BillModel(it.key, it.value))
                                }
                            }
                            // The refresh branch passes true as the extra addItems argument; the
                            // load-more branch below uses the one-argument form.
                            mSectionedAdapter.addItems(temps, true)
                        } else {
                            val temps = mutableListOf<BillModel>()
                            it.data?.let {
                                it.forEach {
                                    temps.add(BillModel(it.key, it.value))
                                }
                            }
                            mSectionedAdapter.addItems(temps)
                        }
                        //数据继续分页
                        if (it.data?.isNotEmpty() == true) {
                            mPagingModel.addIndex()
                        }
                    } else {
                        showToast(it.msg)
                    }

                }) {
                    showToast(it.message)
                })
    }

    override fun onClick(view: View?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // When the adapter holds fewer items than mPageSize, the first page was not full, so
        // load-more ends without a request.
        if (mSectionedAdapter.itemCount < mPagingModel.mPageSize) {
            refreshlayout.finishLoadmore()
            return
        }
        loadData(false)
    }

    override fun onDestroyView() {
        mHeaders.clear()
        super.onDestroyView()
    }


    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == ISupportFragment.RESULT_OK) {
            //请求刷新数据
            startTime = data?.getString("startime") ?: ""
            endTime = data?.getString("endtime") ?: ""
            // With no end bound, startTime is read as "year-month". It must contain a "-", or
            // result[1] throws. "-1" is appended to make the first day, and endTime reuses that
            // prefix with the month's last day. For month 4, maxDay is 30, so endTime ends in
            // "-30".
            if (TextUtils.isEmpty(endTime)) {
                //日历类型月度选择(获取一个月多少天)
                val result = startTime.split("-")
                val maxDay = getDaysByYearMonth(result[0].toInt(), result[1].toInt())
                startTime += "-1"
                endTime = startTime.substring(0, startTime.lastIndexOf("-") + 1) + maxDay
            }
            autoRefresh()
        }
    }

    /**
     * Month is 1-based here and is converted to Calendar's 0-based value. Calendar.roll changes
     * only the day field, so rolling back from day 1 wraps to the last day of the same month and
     * does not move into the previous one.
     */
    fun getDaysByYearMonth(year: Int, month: Int): Int {
        val a = Calendar.getInstance()
        a.set(Calendar.YEAR, year)
        a.set(Calendar.MONTH, month - 1)
        a.set(Calendar.DATE, 1)
        a.roll(Calendar.DATE, -1)//从当月第一天回滚到当月最后一天
        return a.get(Calendar.DATE);
    }

    companion object {
        fun newInstance(): MyBillFragment = MyBillFragment()
    }
}
