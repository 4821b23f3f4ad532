/*
 * Drives the wallet screens under Robolectric through taps and typed text, and checks what they
 * show against the users, balances and codes kept by Shop.server. One test binds Alipay before a
 * first withdrawal, one checks a withdrawal against the balance and the bill it writes, and the
 * rest pick date ranges for My bill. The private helpers share the flow: open the wallet, reach My
 * bill or its time page, then read the bill rows. pick must follow a tap that opens a picker,
 * because it works on whichever dialog was shown last.
 */
package com.syratia.app.person

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import com.syratia.app.R
import com.syratia.app.Shop
import com.syratia.app.idleUntil
import com.syratia.app.lastToast
import com.syratia.app.ui.main.MainFragment
import com.syratia.app.ui.main.person.wallet.BindAlipayFragment
import com.syratia.app.ui.main.person.wallet.WalletFragment
import com.syratia.app.ui.main.person.wallet.WithdrawalsFragment
import com.syratia.app.ui.main.person.wallet.bill.MyBillFragment
import com.syratia.app.ui.main.person.wallet.bill.SelectTimeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.time.LocalDate

/** The wallet, binding Alipay, withdrawals, and the bill with a date range. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Asserts the wallet page is showing, so that later taps reach the wallet's own views.
     */
    private fun openWallet(mobile: String): MainFragment {
        val main = openMe(mobile, R.id.person_wallet_item)
        assertTrue(main.page is WalletFragment)
        return main
    }

    /**
     * Reads only the rows the RecyclerView has laid out, in child order, and mapNotNull drops any
     * row that has no date view.
     */
    private fun MainFragment.billDates(): List<String> {
        val list = requireActivity().view(R.id.mRecyclerView) as RecyclerView
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.bill_date_tv)?.text?.toString() }
    }

    @Test
    fun withoutAnAccountWithdrawalBindsAlipayFirst() {
        val mobile = newAccount()
        val main = openWallet(mobile)
        val ui = main.requireActivity()
        // Waits for a new account's zero balance before tapping, so the tap lands on a loaded
        // page.
        idleUntil { ui.text(R.id.user_blanch_tv) == " ￥0.0" }
        ui.tap(R.id.withdrawals_btn)
        idleUntil { main.page is BindAlipayFragment }
        // The account's own mobile number is the phone, so the code that follows is looked up by
        // that number.
        ui.type(R.id.real_name to "测试", R.id.alipay_account to "t3@example.com", R.id.phone_et to mobile)
        ui.tap(R.id.countdown_tv)
        // The countdown is disabled once the code request goes out, and only then is lastCode
        // read.
        idleUntil { !ui.view(R.id.countdown_tv).isEnabled }
        ui.type(R.id.verify_code_et to Shop.server.lastCode(mobile, "simple")!!)
        ui.tap(R.id.just_btn)
        idleUntil { main.page is WalletFragment }
        assertEquals("t3@example.com", Shop.server.user(mobile)!!.bank!!.account)

        // With an account now bound, the same button leads to the withdrawal page, which shows
        // that account.
        ui.tap(R.id.withdrawals_btn)
        idleUntil { main.page is WithdrawalsFragment }
        idleUntil { ui.text(R.id.withdrawals_account) == "支付宝：t3@example.com" }
    }

    @Test
    fun withdrawalIsLimitedToTheBalanceAndWritesABill() {
        // A fixed user whose bank account is asserted non-null on the next lines.
        val mobile = "13800000001"
        val main = openWallet(mobile)
        val ui = main.requireActivity()
        ui.tap(R.id.withdrawals_btn)
        idleUntil { main.page is WithdrawalsFragment }
        val before = Shop.server.user(mobile)!!.balance
        // Both the balance and the account must be loaded before typing, or the checks below could
        // run against an empty page.
        idleUntil { ui.text(R.id.user_blanch_tv) == "可提现金额：$before 元" && ui.text(R.id.withdrawals_account) == "支付宝：" + Shop.server.user(mobile)!!.bank!!.account }

        // One more than the balance, so 10.00 becomes 11.00, is refused with a toast and leaves
        // the balance unchanged.
        ui.type(R.id.money_box_et to (before + BigDecimal.ONE).toPlainString())
        ui.tap(R.id.just_btn)
        assertEquals("提现金额不能大于余额", lastToast())
        assertEquals(before, Shop.server.user(mobile)!!.balance)

        ui.type(R.id.money_box_et to "1.5")
        ui.tap(R.id.just_btn)
        idleUntil { lastToast() == "提现申请已提交" }
        // BigDecimal equality compares scale, and subtraction keeps the larger scale: 10.00 - 1.50
        // gives 8.50, which matches the server's value and the text shown.
        val after = before - BigDecimal("1.50")
        assertEquals(after, Shop.server.user(mobile)!!.balance)
        idleUntil { ui.text(R.id.user_blanch_tv) == "可提现金额：$after 元" }
        assertEquals("", ui.text(R.id.money_box_et))

        // Returns to the wallet and lets it settle before My bill is tapped.
        main.page.pop()
        idle()
        ui.tap(R.id.my_bill_btn)
        idleUntil { main.billDates().isNotEmpty() }
        val list = ui.view(R.id.mRecyclerView) as ViewGroup
        // Skips rows without a title, such as date rows, and takes the first bill row as the
        // newest.
        val newest = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.bill_title_tv) != null }
        assertEquals("提现", newest.findViewById<TextView>(R.id.bill_title_tv).text.toString())
        assertEquals("-1.50", newest.findViewById<TextView>(R.id.money_tv).text.toString())
        assertTrue(main.billDates()[0].startsWith(LocalDate.now().toString()))
    }

    /** Picks [date] in the picker dialog that is showing. */
    private fun pick(date: LocalDate) {
        // Uses the latest dialog, so this only works straight after the tap that opened the
        // picker.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Flattens the view tree depth first, so the wheels come in their layout order.
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        val wheels = all(root).filterIsInstance<NumberPicker>()
        wheels[0].value = date.year
        wheels[1].value = date.monthValue
        // A month picker has two wheels, so the day is set only when a third wheel exists.
        if (wheels.size > 2) wheels[2].value = date.dayOfMonth
        // Clicking the confirm button hands the set date to the page and closes the dialog.
        all(root).filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        idle()
    }

    /** Opens My bill for user 1 and, once its bills show, the time page. */
    private fun openSelectTime(): MainFragment {
        val main = openWallet("13800000001")
        main.requireActivity().tap(R.id.my_bill_btn)
        // My bill must have loaded before right_btn opens the time page.
        idleUntil { main.billDates().isNotEmpty() }
        main.requireActivity().tap(R.id.right_btn)
        return main
    }

    /** Waits until My bill shows bills dated from [from] to [to] alone. */
    private fun MainFragment.waitForBillsBetween(from: LocalDate, to: LocalDate) = idleUntil {
        // take(10) keeps the yyyy-MM-dd part, and ISO dates of equal length sort as strings in
        // date order.
        val dates = billDates().map { it.take(10) }
        dates.isNotEmpty() && dates.all { it >= from.toString() && it <= to.toString() }
    }

    @Test
    fun billsAreShownForTheChosenDateRange() {
        val main = openSelectTime()
        val ui = main.requireActivity()
        assertTrue(main.page is SelectTimeFragment)
        // By day: from the 1st to the 28th of last month.
        val month = LocalDate.now().minusMonths(1)
        val from = month.withDayOfMonth(1)
        // Every month has a 28th, so withDayOfMonth never throws here.
        val to = month.withDayOfMonth(28)
        // Switches to days, which opens the start picker; end_time_tv then opens the end picker.
        ui.tap(R.id.change_btn)
        pick(from)
        ui.tap(R.id.end_time_tv)
        pick(to)
        assertEquals(from.toString(), ui.text(R.id.start_time_tv))
        assertEquals(to.toString(), ui.text(R.id.end_time_tv))
        ui.tap(R.id.sure_btn)
        assertTrue(main.page is MyBillFragment)
        main.waitForBillsBetween(from, to)
    }

    /** Opens the time page from My bill, lets [choose] pick [month] there, confirms, and waits for that month's bills alone. */
    private fun billsOfLastMonth(choose: (FragmentActivity, LocalDate) -> Unit) {
        val main = openSelectTime()
        val ui = main.requireActivity()
        val month = LocalDate.now().minusMonths(1)
        choose(ui, month)
        // take(7) turns an ISO date into its yyyy-MM month.
        assertEquals(month.toString().take(7), ui.text(R.id.start_time_tv))
        ui.tap(R.id.sure_btn)
        idleUntil {
            val dates = main.billDates()
            dates.isNotEmpty() && dates.all { it.startsWith(month.toString().take(7)) }
        }
    }

    @Test
    fun aMonthChosenAfterSwitchingToDaysAndBackShowsThatMonth() = billsOfLastMonth { ui, month ->
        ui.tap(R.id.change_btn)
        pick(month)
        ui.tap(R.id.change_btn)
        pick(month)
    }

    @Test
    fun aStartDayAloneRunsToTodayAndBackInMonthsTheStartIsThisMonth() {
        val main = openSelectTime()
        val ui = main.requireActivity()
        val today = LocalDate.now()
        val from = today.minusDays(10)
        ui.tap(R.id.change_btn)
        pick(from)
        // Picking only a start day sets the end to today.
        assertEquals(today.toString(), ui.text(R.id.end_time_tv))
        ui.tap(R.id.change_btn) // back to months, the picker left unanswered
        // Going back to months with the picker left open resets the start to the current month.
        assertEquals(today.toString().take(7), ui.text(R.id.start_time_tv))
        ui.tap(R.id.change_btn)
        pick(from)
        ui.tap(R.id.sure_btn)
        main.waitForBillsBetween(from, today)
    }

    @Test
    fun aMonthChosenAfterClearingShowsThatMonth() = billsOfLastMonth { ui, month ->
        ui.tap(R.id.clear_btn)
        ui.tap(R.id.start_time_tv)
        pick(month)
    }
}
