// Stand-in for the shop's API server (not served here): its data, read from seed.json beside this
// file and kept in memory for the server's life.
package shopserver

import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Random

/** An error reply: a non-zero code and the message the app shows. */
class Fail(val code: Int, override val message: String) : Exception(message)

class Bank(
    var id: Int = 0, var type: Int = 1, var account: String = "", var realName: String = "",
    var bankName: String = "", var bankMobile: String = "", var daysAgo: Int = 0, var at: Long = 0
)

class Account(
    var id: Long = 0, var mobile: String = "", var password: String = "", var nickname: String = "",
    var avatar: String = "", var inviteCode: String = "", var parentId: Long = 0, var type: Int = 1,
    var userType: String = "", var proportion: String = "", var balance: BigDecimal = BigDecimal.ZERO,
    var daysAgo: Int = 0, var at: Long = 0, var loginTime: Long = 0, var loginIp: String = "",
    var favorites: MutableList<String> = mutableListOf(), var bank: Bank? = null
)

class Goods(
    var tradeId: String = "", var shortTitle: String = "", var category: String = "",
    var channels: List<String> = listOf(), var tradePrice: Double = 0.0, var couponMoney: Double = 0.0,
    var commissionRate: Double = 0.0, var salesVolume: Int = 0, var shopName: String = "",
    var isTmall: Int = 0, var isJu: Int = 0, var isTqg: Int = 0, var videoAddress: String = "",
    var imgUrl: String = "", var imgList: List<String> = listOf(), var detailPics: List<String> = listOf(),
    var describeGrade: String = "", var logisticsGrade: String = "", var serveGrade: String = "",
    var couponId: String = "", var couponAddress: String = "", var tradeAddress: String = "", var tbPWD: String = ""
) {
    val couponPrice: Double get() = money(tradePrice - couponMoney)
    val commissionMoney: Double get() = money(couponPrice * commissionRate / 100)
}

class Order(
    var puserId: Long = 0, var tradeId: String = "", var payAmount: Double = 0.0, var effectEstimate: Double = 0.0,
    var orderType: String = "", var status: String = "", var daysAgo: Int = 0, var time: String = "12:00:00", var at: Long = 0
)

class Bill(
    var puserId: Long = 0, var categoryId: Int = 1, var categoryName: String = "", var amount: BigDecimal = BigDecimal.ZERO,
    var daysAgo: Int = 0, var time: String = "12:00:00", var at: Long = 0
)

class Message(
    var id: Long = 0, var puserId: Long = 0, var type: Int = 0, var typeName: String = "", var title: String = "",
    var content: String = "", var state: Int = 0, var daysAgo: Int = 0, var time: String = "12:00:00",
    var at: Long = 0, var updated: Long = 0
)

class Feedback(
    val puserId: Long, val tradeId: String, val problemType: String, val problemDesc: String,
    val pics: List<String>, val at: Long
)

class Upload(val contentType: String, val bytes: ByteArray)

/** The seed file's shape. */
class Seed(
    var docTemplate: String = "", var smsTemplate: String = "", var shareUrl: String = "", var goodsShareUrl: String = "",
    var problemTypes: List<String> = listOf(), var users: MutableList<Account> = mutableListOf(),
    var categories: List<Category> = listOf(), var banners: List<Banner> = listOf(), var modules: List<Module> = listOf(),
    var goods: List<Goods> = listOf(), var orders: List<Order> = listOf(), var bills: MutableList<Bill> = mutableListOf(),
    var messages: MutableList<Message> = mutableListOf(), var posters: List<Poster> = listOf()
) {
    class Category(var id: Int = 0, var name: String = "", var pic: String = "", var sort: Int = 0)
    class Banner(
        var id: Int = 0, var name: String = "", var pic: String = "", var jumpWay: Int = 0, var jumpValue: String = "",
        var state: Int = 1, var daysAgo: Int = 0
    )
    class Module(var id: Int = 0, var name: String = "", var pic: String = "", var position: Int = 0, var sort: Int = 0, var desctxt: String = "")
    class Poster(var id: Int = 0, var pic: String = "", var daysAgo: Int = 0)
}

fun money(v: Double): Double = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toDouble()

private val zone = ZoneId.systemDefault()
fun millis(t: LocalDateTime): Long = t.atZone(zone).toInstant().toEpochMilli()
fun dateTime(ms: Long): LocalDateTime = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), zone)
fun format(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = DateTimeFormatter.ofPattern(pattern).format(dateTime(ms))

/**
 * Seed rows carry "daysAgo" and a time of day, so the figures of today and this month stay filled;
 * a time later today than now becomes now.
 */
private fun ago(days: Int, time: String = "12:00:00"): Long =
    minOf(millis(LocalDate.now().minusDays(days.toLong()).atTime(java.time.LocalTime.parse(time))), System.currentTimeMillis())

class Store(base: String) {
    val seed: Seed = Gson().fromJson(
        Store::class.java.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).readText().replace("{base}", base),
        Seed::class.java
    )
    val accounts get() = seed.users
    /** token -> account id */
    val tokens = HashMap<String, Long>()
    /** (mobile, purpose) -> code still usable */
    private val codes = HashMap<Pair<String, String>, String>()
    val lastSent = HashMap<Pair<String, String>, String>()
    val uploads = HashMap<String, Upload>()
    val feedbacks = ArrayList<Feedback>()
    private val random = Random()

    init {
        for (u in seed.users) {
            u.at = ago(u.daysAgo)
            u.bank?.let { it.at = ago(it.daysAgo) }
        }
        seed.orders.forEach { it.at = ago(it.daysAgo, it.time) }
        seed.bills.forEach { it.at = ago(it.daysAgo, it.time) }
        seed.messages.forEach { it.at = ago(it.daysAgo, it.time); it.updated = it.at }
    }

    fun byMobile(mobile: String): Account? = accounts.find { it.mobile == mobile }
    fun byId(id: Long): Account? = accounts.find { it.id == id }
    fun goods(tradeId: String): Goods? = seed.goods.find { it.tradeId == tradeId }

    /** Everyone invited by [id], and everyone they invited, and so on. */
    fun team(id: Long): List<Account> = accounts.filter { it.parentId == id }.flatMap { listOf(it) + team(it.id) }

    fun sendCode(mobile: String, purpose: String): String {
        val code = String.format("%06d", random.nextInt(1000000))
        codes[mobile to purpose] = code
        lastSent[mobile to purpose] = code
        println("[shopserver] verification code for $mobile ($purpose): $code")
        return code
    }

    /** Checks a code and uses it up; a wrong code stays usable for another try. */
    fun useCode(mobile: String, purpose: String, code: String) {
        val kept = codes[mobile to purpose] ?: throw Fail(1, "请先获取验证码")
        if (kept != code) throw Fail(1, "验证码错误")
        codes.remove(mobile to purpose)
    }

    fun newInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { letters[random.nextInt(letters.length)] }.joinToString("")
            if (accounts.none { it.inviteCode == code }) return code
        }
    }

    fun addUpload(base: String, fileName: String, contentType: String, bytes: ByteArray): String {
        val ext = fileName.substringAfterLast('.', "png").lowercase()
        val path = "/upload/${uploads.size + 1}.$ext"
        uploads[path] = Upload(contentType, bytes)
        return base + path
    }
}
