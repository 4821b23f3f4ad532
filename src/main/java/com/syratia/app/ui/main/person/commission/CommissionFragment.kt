/*
 * Shows the signed-in user's commission figures on one screen. When data is initialized, it
 * requests the figures with the stored token and moves the result to the main thread. It then
 * fills ten text views through updateUI, but only when the response is successful and carries
 * data. A loading dialog opens before the request and closes in doFinally, so it closes on
 * success, on error or on disposal. The back button pops the fragment, and the rule button opens a
 * web page fragment through onClick.
 */
package com.syratia.app.ui.main.person.commission

import android.os.Bundle
import android.view.View

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.CommissionEntity
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.common.CommonWebViewFragment
import com.prilaria.feedel.data.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_commission.*

class CommissionFragment : BaseFragment() {

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_commission
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        back_btn.setOnClickListener {
            pop()
        }
        // The fragment itself is the listener, so this click is routed to the onClick override
        // below.
        commission_rule_btn.setOnClickListener(this)
    }

    override fun initializedData() {
        showLoadingDialog()
        // UserManager.getToken() must return a value here, because !! throws a
        // NullPointerException before any request is made if it is null. The subscription is
        // passed to addDisposable.
        addDisposable(
            DataManager.ins.getMyCommission(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    closeLoadingDialog()
                }
                .subscribe({ response ->
                    if (response.isSuccessful()&&response.dataIsNotNull()) {
                        val data = response.data
                        data?.let {
                            updateUI(it)
                        }
                    }

                }) { throwable ->
                    showToast(throwable.message)
                }
        )
    }

    private fun updateUI(data: CommissionEntity) {
        // Each amount gets the yuan sign as a prefix and is interpolated as is, with no rounding
        // or formatting. For example, 12.5 becomes "￥12.5".
        current_month_pre_money_tv.text = "￥" + "${data.userMonthEstimateRevenue}"//本月预估收入(￥)
        current_month_consumption_tv.text = "￥" + "${data.userMonthEstimateEarning}"//本月预估收益(￥)
        last_month_pre_money_tv.text = "￥" + "${data.lastMonthEstimateRevenueSum}"//上月预估收入(￥)
        last_month_consumption_tv.text = "￥" + "${data.lastMonthEffectEstimateSum}"//上月预估收益(￥)
        toady_pre_money_tv.text = "￥" + "${data.userDayEstimateRevenue}"//今日预估收入(￥)
        toady_pre_total_money_tv.text = "￥" + "${data.userDayEstimateEarning}"//今日预估收益(￥)
        last_day_pre_money_tv.text = "￥" + "${data.yesterDayEstimateRevenueSum}"//昨日预估收入(￥)
        last_day_pre_total_money_tv.text = "￥" + "${data.yesterDayEffectEstimateSum}"//昨日预估收益(￥)
        // Order counts take a trailing unit character instead of a prefix, so 3 shows as "3笔".
        toady_rec_money_count_tv.text = "${data.userDayOrdernum}笔"//今日预计付款笔数
        last_rec_money_count_tv.text = "${data.yesterDaySalesVolume}笔"//昨日预计付款笔数
    }

    override fun onClick(view: View?) {
        // The clicked view is matched against the synthetic view reference. Any other view falls
        // through and does nothing.
        when (view) {
            commission_rule_btn -> {
                start(
                    CommonWebViewFragment.newInstance(
                        "奖励规则",
                        "https://rules.example/h5/rule"
                    )
                )
            }
        }
    }


    companion object {
        fun newInstance(): CommissionFragment {
            return CommissionFragment()
        }
    }
}
