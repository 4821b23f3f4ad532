// Stand-in for the shop's API server (not served here): answers the routes the app calls through
// ApiService, under <address>/app/1.0.0/, with ApiResponse JSON ({code, msg, data}; code 0 is
// success, 20001 a missing or unknown token), doing the work over Store. It also serves a small
// generated PNG for any /img/<name>.png and the uploaded pictures at the URLs it answered.
package shopserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class ShopServer {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val pool = Executors.newFixedThreadPool(4)
    /** What the app's server address setting is set to; the app appends "/app/". */
    val address = "http://127.0.0.1:${http.address.port}"
    private val store = Store(address)
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = HashMap<String, (Req) -> Reply>()

    fun start(): ShopServer {
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** The last code sent to [mobile] for [purpose]: "reg", "fpasswd", "mpasswd" or "simple". */
    fun lastCode(mobile: String, purpose: String): String? = synchronized(store) { store.lastSent[mobile to purpose] }

    /** The account as the server keeps it: password, nickname, avatar, balance, favorites, bank. */
    fun user(mobile: String): Account? = synchronized(store) { store.byMobile(mobile) }

    /** While true every request fails with 503, as when the server cannot be reached. */
    @Volatile var down = false

    /** The goods feedback kept so far. */
    fun feedbacks(): List<Feedback> = synchronized(store) { store.feedbacks.toList() }

    private class Reply(val data: Any?, val msg: String = "success")

    private class Part(val name: String, val fileName: String, val contentType: String, val bytes: ByteArray)

    /** Query, form (application/x-www-form-urlencoded, UTF-8) and multipart parameters of one request. */
    private class Req(ex: HttpExchange) {
        val params = HashMap<String, String>()
        val files = ArrayList<Part>()
        private val headerToken = ex.requestHeaders.getFirst("token") ?: ""
        val ip: String = ex.remoteAddress.address.hostAddress

        init {
            ex.requestURI.rawQuery?.let { form(it) }
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8))
            if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=").substringBefore(';').trim('"', ' '))
        }

        private fun form(s: String) {
            for (pair in s.split('&')) if (pair.isNotEmpty()) {
                params[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
        }

        private fun multipart(body: ByteArray, boundary: String) {
            val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            var pos = find(body, delim, 0)
            while (pos >= 0) {
                val after = pos + delim.size // a boundary is followed by CRLF, or by "--" at the end
                if (after + 2 > body.size || body[after] == '-'.code.toByte()) break
                val start = after + 2
                val headEnd = find(body, "\r\n\r\n".toByteArray(), start)
                val next = if (headEnd < 0) -1 else find(body, delim, headEnd + 4)
                if (next < 0) break
                val head = String(body, start, headEnd - start, Charsets.UTF_8)
                val content = body.copyOfRange(headEnd + 4, next - 2)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                val fileName = Regex("\\bfilename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (fileName == null) params[name] = String(content, Charsets.UTF_8)
                else files += Part(name, fileName, Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream", content)
                pos = next
            }
        }

        private fun find(data: ByteArray, what: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - what.size) {
                for (j in what.indices) if (data[i + j] != what[j]) continue@outer
                return i
            }
            return -1
        }

        fun str(name: String): String = params[name] ?: ""
        fun int(name: String, default: Int): Int = params[name]?.trim()?.toIntOrNull() ?: default
        /** The "token" parameter, else the "token" header HttpManager adds. */
        val token: String get() = str("token").ifEmpty { headerToken }
    }

    private fun handle(ex: HttpExchange) {
        try {
            if (down) return send(ex, 503, "text/plain", "Service Unavailable".toByteArray())
            val path = ex.requestURI.path
            val route = routes[path.removePrefix(API)]
            when {
                path.startsWith("/img/") -> send(ex, 200, "image/png", png(path))
                path.startsWith(API) && route != null -> {
                    val req = Req(ex)
                    val json = JsonObject()
                    synchronized(store) {
                        try {
                            val reply = route(req)
                            json.addProperty("code", 0)
                            json.addProperty("msg", reply.msg)
                            if (reply.data != null) json.add("data", gson.toJsonTree(reply.data))
                        } catch (f: Fail) {
                            json.addProperty("code", f.code)
                            json.addProperty("msg", f.message)
                        }
                    }
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).toByteArray(Charsets.UTF_8))
                }
                else -> {
                    val upload = synchronized(store) { store.uploads[path] }
                    if (upload != null) send(ex, 200, upload.contentType, upload.bytes)
                    else send(ex, 404, "text/plain", "Not Found".toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** A 32x32 PNG in one colour taken from the name, so each picture looks different. */
    private fun png(name: String): ByteArray {
        val rgb = name.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(32) {
            raw.write(0)
            repeat(32) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
        }
        val packed = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, bytes: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(bytes) }
            data.writeInt(bytes.size); data.write(type.toByteArray()); data.write(bytes); data.writeInt(crc.value.toInt())
        }
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", packed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ---- helpers used by the routes ----

    private fun route(path: String, handler: (Req) -> Reply) {
        routes[path] = handler
    }

    private fun fail(msg: String): Nothing = throw Fail(1, msg)

    /** The signed-in caller; a missing or unknown token is an expired session (20001). */
    private fun user(r: Req): Account =
        store.tokens[r.token]?.let { store.byId(it) } ?: throw Fail(20001, "登录已失效，请重新登录")

    private fun viewer(r: Req): Account? = store.tokens[r.token]?.let { store.byId(it) }

    private fun checkMobile(mobile: String) {
        if (!Regex("1\\d{10}").matches(mobile)) fail("手机号格式不正确")
    }

    private fun two(v: Double): String = String.format(Locale.US, "%.2f", v)
    private fun two(v: BigDecimal): String = v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    private fun plain(v: Double): String = BigDecimal.valueOf(v).stripTrailingZeros().toPlainString()

    private fun fill(template: String, values: Map<String, String>): String =
        values.entries.fold(template) { s, e -> s.replace("{${e.key}}", e.value) }

    private fun <T> List<T>.page(r: Req): List<T> {
        val num = r.int("pageNum", 1).coerceAtLeast(1)
        val size = r.int("pageSize", 10).coerceAtLeast(1)
        return drop((num - 1) * size).take(size)
    }

    private fun shareUrl(u: Account) = fill(store.seed.shareUrl, mapOf("inviteCode" to u.inviteCode))

    /** The account's invite text, with its invite code and link. */
    private fun inviteText(u: Account) = fill(store.seed.smsTemplate, mapOf("inviteCode" to u.inviteCode, "shareUrl" to shareUrl(u)))

    private fun goodsJson(g: Goods, viewer: Account?): MutableMap<String, Any?> = linkedMapOf(
        "favorite" to if (viewer?.favorites?.contains(g.tradeId) == true) 1 else 0,
        "commissionMoney" to g.commissionMoney, "commissionRate" to plain(g.commissionRate),
        "couponId" to g.couponId, "couponMoney" to g.couponMoney, "couponPrice" to two(g.couponPrice),
        "imgUrl" to g.imgUrl, "salesVolume" to g.salesVolume, "shortTitle" to g.shortTitle,
        "tradeAddress" to g.tradeAddress, "tradeId" to g.tradeId, "tradePrice" to two(g.tradePrice),
        "videoAddress" to g.videoAddress, "imgList" to g.imgList
    )

    /** The channels that follow from a goods' own figures; the rest are listed in its "channels". */
    private fun inChannel(g: Goods, channel: String): Boolean = when (channel) {
        "typeName" -> true
        "juHuaSuan" -> g.isJu == 1
        "taoQiangGou" -> g.isTqg == 1
        "shortVideo" -> g.videoAddress.isNotEmpty()
        "ninePointNine" -> g.couponPrice <= 9.9
        else -> channel in g.channels
    }

    /**
     * sort as ApiService describes it: 1 the list's own order, 2 highest price first, 3 lowest
     * price first, 0 subsidy (coupon / price); the screens also send 4 (sales) and 5 (commission).
     * orderby ("desc", the default, or "asc") orders 0, 4 and 5. Price is the after-coupon price.
     */
    private fun sortGoods(list: List<Goods>, sort: Int, orderBy: String): List<Goods> {
        fun by(key: (Goods) -> Double) = if (orderBy.equals("asc", true)) list.sortedBy(key) else list.sortedByDescending(key)
        return when (sort) {
            2 -> list.sortedByDescending { it.couponPrice }
            3 -> list.sortedBy { it.couponPrice }
            0 -> by { it.couponMoney / it.tradePrice }
            4 -> by { it.salesVolume.toDouble() }
            5 -> by { it.commissionMoney }
            else -> list
        }
    }

    private fun goodsList(r: Req, list: List<Goods>): Reply {
        val viewer = viewer(r)
        return Reply(sortGoods(list, r.int("sort", 1), r.str("orderby")).page(r).map { goodsJson(it, viewer) })
    }

    private fun validOrders(ids: Collection<Long>, from: LocalDateTime, to: LocalDateTime) = store.seed.orders.filter {
        it.puserId in ids && it.status != "INVALID" && it.at >= millis(from) && it.at < millis(to)
    }

    private fun payTotal(orders: List<Order>) = two(orders.sumOf { it.payAmount })
    private fun effectTotal(orders: List<Order>) = two(orders.sumOf { it.effectEstimate })

    private val today get() = LocalDate.now().atStartOfDay()
    private val monthStart get() = today.withDayOfMonth(1)

    private fun day(r: Req, name: String): LocalDate? {
        val text = r.str(name).trim()
        if (text.isEmpty()) return null
        val p = text.split('-').map { it.toIntOrNull() ?: fail("时间格式不正确") }
        if (p.size != 3) fail("时间格式不正确")
        return runCatching { LocalDate.of(p[0], p[1], p[2]) }.getOrElse { fail("时间格式不正确") }
    }

    private fun bankJson(u: Account): Map<String, Any?>? = u.bank?.let {
        linkedMapOf(
            "id" to it.id, "type" to it.type, "account" to it.account, "realName" to it.realName, "bankName" to it.bankName,
            "puserId" to u.id, "bankMobile" to it.bankMobile, "createTime" to format(it.at)
        )
    }

    private fun multipartFile(r: Req): Part = r.files.firstOrNull() ?: fail("请选择图片")

    init {
        // ---- accounts ----
        for (purpose in listOf("reg", "fpasswd", "mpasswd", "simple")) route("verifycode/$purpose") { r ->
            val mobile = r.str("mobile")
            checkMobile(mobile)
            val registered = store.byMobile(mobile) != null
            if (purpose == "reg" && registered) fail("该手机号已注册")
            if ((purpose == "fpasswd" || purpose == "mpasswd") && !registered) fail("该手机号未注册")
            store.sendCode(mobile, purpose)
            Reply(null, "验证码已发送")
        }
        route("puser/register") { r ->
            val mobile = r.str("mobile")
            checkMobile(mobile)
            if (store.byMobile(mobile) != null) fail("该手机号已注册")
            if (r.str("password").isEmpty()) fail("密码不能为空")
            val inviter = store.accounts.find { it.inviteCode.equals(r.str("inviteCode").trim(), true) } ?: fail("邀请码不存在")
            store.useCode(mobile, "reg", r.str("verifyCode"))
            store.accounts += Account(
                id = (store.accounts.maxOfOrNull { it.id } ?: 0) + 1, mobile = mobile, password = r.str("password"),
                nickname = "用户" + mobile.takeLast(4), inviteCode = store.newInviteCode(), parentId = inviter.id,
                userType = "普通会员", proportion = "50%", at = System.currentTimeMillis()
            )
            Reply(null, "注册成功")
        }
        route("puser/login") { r ->
            val account = store.byMobile(r.str("mobile"))
            if (account == null || account.password != r.str("password")) fail("手机号或密码错误")
            val token = UUID.randomUUID().toString().replace("-", "")
            store.tokens[token] = account.id
            account.loginTime = System.currentTimeMillis()
            account.loginIp = r.ip
            Reply(mapOf("token" to token), "登录成功")
        }
        route("puser/logout") { r ->
            user(r)
            store.tokens.remove(r.token)
            Reply(null, "退出成功")
        }
        route("puser/forgetPassword") { r ->
            val account = store.byMobile(r.str("mobile")) ?: fail("该手机号未注册")
            if (r.str("newPassword").isEmpty()) fail("密码不能为空")
            store.useCode(account.mobile, "fpasswd", r.str("verifyCode"))
            account.password = r.str("newPassword")
            Reply(null, "密码已重置")
        }
        route("puser/updatePassword") { r ->
            val u = user(r)
            if (r.str("newPassword").isEmpty()) fail("密码不能为空")
            store.useCode(u.mobile, "mpasswd", r.str("verifyCode"))
            u.password = r.str("newPassword")
            Reply(null, "密码修改成功")
        }
        route("puser/selectMyPage") { r ->
            val u = user(r)
            val month = validOrders(listOf(u.id), monthStart, today.plusDays(1))
            val teamMonth = validOrders(store.team(u.id).map { it.id }, monthStart, today.plusDays(1))
            Reply(linkedMapOf(
                "createTime" to u.at, "freezeBalance" to 0, "id" to u.id, "inviteCode" to u.inviteCode,
                "loginIp" to u.loginIp, "loginTime" to u.loginTime, "mobile" to u.mobile, "state" to 1, "type" to u.type,
                "teamMonthEstimateRevenue" to payTotal(teamMonth), "teamMonthRebate" to effectTotal(teamMonth),
                "userMonthRevenue" to payTotal(month), "userMonthRebate" to effectTotal(month),
                "balance" to u.balance.toDouble(), "nickname" to u.nickname, "avatar" to u.avatar,
                "userType" to u.userType, "proportion" to u.proportion
            ))
        }
        route("puser/getPuserInfo") { r ->
            val u = user(r)
            Reply(linkedMapOf(
                "id" to u.id, "mobile" to u.mobile, "nickname" to u.nickname, "avatar" to u.avatar,
                "inviteCode" to u.inviteCode, "state" to 1, "type" to u.type, "createTime" to format(u.at),
                "loginTime" to if (u.loginTime == 0L) "" else format(u.loginTime), "loginIp" to u.loginIp,
                "balance" to u.balance.toDouble(), "freezeBalance" to 0.0, "docTemplate" to inviteText(u),
                "shareUrl" to shareUrl(u)
            ))
        }
        route("puser/updateNickname") { r ->
            val u = user(r)
            val nickname = r.str("nickname").trim()
            if (nickname.isEmpty()) fail("昵称不能为空")
            u.nickname = nickname
            Reply(null, "修改成功")
        }
        route("puser/addUploadPic") { r ->
            val u = user(r)
            val file = multipartFile(r)
            u.avatar = store.addUpload(address, file.fileName, file.contentType, file.bytes)
            Reply(u.avatar, "上传成功")
        }

        // ---- goods ----
        route("banner/list") {
            Reply(store.seed.banners.filter { it.state == 1 }.sortedBy { it.id }.map {
                linkedMapOf(
                    "createTime" to format(millis(today.minusDays(it.daysAgo.toLong()))), "id" to it.id,
                    "jumpValue" to it.jumpValue, "jumpWay" to it.jumpWay, "name" to it.name, "pic" to it.pic, "state" to it.state
                )
            })
        }
        route("app/getGoodsCategorys") {
            Reply(store.seed.categories.sortedBy { it.sort }.map { linkedMapOf("id" to it.id, "name" to it.name, "pic" to it.pic, "sort" to it.sort) })
        }
        route("app/getModulePics") { r ->
            val position = r.int("position", -1)
            Reply(store.seed.modules.filter { it.position == position }.sortedBy { it.sort }.map {
                linkedMapOf("id" to it.id, "name" to it.name, "pic" to it.pic, "position" to it.position, "sort" to it.sort, "desctxt" to it.desctxt)
            })
        }
        for (channel in listOf("typeName", "chaoRenQi", "brandTeam", "officialRecommend", "chaoJiHuaSuan", "juHuaSuan", "shortVideo", "ninePointNine", "taoQiangGou")) {
            route("commodity/$channel") { r ->
                // typeName names a category; empty means every category
                val category = r.str("typeName").trim()
                goodsList(r, store.seed.goods.filter { inChannel(it, channel) && (category.isEmpty() || it.category == category) })
            }
        }
        route("commodity/searchKeyword") { r ->
            val keyword = r.str("keyword").trim()
            if (keyword.isEmpty()) fail("请输入搜索关键字")
            goodsList(r, store.seed.goods.filter {
                it.shortTitle.contains(keyword, true) || it.shopName.contains(keyword, true) || it.category == keyword
            })
        }
        route("commodity/get") { r ->
            val g = store.goods(r.str("tradeId")) ?: fail("商品不存在或已下架")
            Reply(goodsJson(g, viewer(r)).apply {
                put("shopName", g.shopName); put("isTmall", g.isTmall); put("isJu", g.isJu); put("isTqg", g.isTqg)
                put("describeGrade", g.describeGrade); put("logisticsGrade", g.logisticsGrade); put("serveGrade", g.serveGrade)
                put("couponAddress", g.couponAddress); put("tbPWD", g.tbPWD)
            })
        }
        route("commodity/imgUrls") { r ->
            Reply((store.goods(r.str("itemId")) ?: fail("商品不存在或已下架")).detailPics)
        }
        route("commodity/shareGoods") { r ->
            val u = user(r)
            val g = store.goods(r.str("tradeId")) ?: fail("商品不存在或已下架")
            val values = listOf("shortTitle", "tradePrice", "couponPrice", "couponMoney", "commissionMoney", "salesVolume", "tbPWD", "imgUrl")
                .associateWith { r.str(it) }
            Reply(mapOf(
                "docTemlate" to fill(store.seed.docTemplate, values),
                "qrcode_content" to fill(store.seed.goodsShareUrl, mapOf("tradeId" to g.tradeId, "inviteCode" to u.inviteCode))
            ))
        }

        // ---- the user's things ----
        route("puser/selectCommodityFavorite") { r ->
            val u = user(r)
            Reply(u.favorites.mapNotNull { store.goods(it) }.map { goodsJson(it, u) })
        }
        route("puser/commodityFavorite") { r ->
            val u = user(r)
            val g = store.goods(r.str("tradeId")) ?: fail("商品不存在或已下架")
            if (g.tradeId in u.favorites) fail("该商品已收藏")
            u.favorites.add(0, g.tradeId)
            Reply(null, "收藏成功")
        }
        route("puser/deleteCommodityFavorite") { r ->
            val u = user(r)
            // one id, ids joined by commas, or a JSON array of them
            val ids = r.str("jsonTradeId").replace(Regex("[\\[\\]\"\\s]"), "").split(',').filter { it.isNotEmpty() }
            if (ids.isEmpty()) fail("请选择要删除的商品")
            if (!u.favorites.removeAll(ids)) fail("收藏中没有该商品")
            Reply(null, "删除成功")
        }
        route("msg/getMyMessage") { r ->
            val u = user(r)
            Reply(store.seed.messages.filter { it.puserId == u.id }.sortedByDescending { it.at }.page(r).map {
                linkedMapOf("id" to it.id, "title" to it.title, "type" to it.type, "state" to it.state, "typeName" to it.typeName, "createTime" to format(it.at))
            })
        }
        route("msg/unreadMessageNumber") { r ->
            val u = user(r)
            Reply(store.seed.messages.count { it.puserId == u.id && it.state == 0 })
        }
        route("msg/getDetail") { r ->
            val u = user(r)
            val id = r.str("id").toLongOrNull()
            val m = store.seed.messages.find { it.id == id && it.puserId == u.id } ?: fail("消息不存在")
            if (m.state == 0) {
                m.state = 1
                m.updated = System.currentTimeMillis()
            }
            Reply(linkedMapOf(
                "id" to m.id, "puserId" to m.puserId, "title" to m.title, "content" to m.content, "type" to m.type,
                "state" to m.state, "createTime" to format(m.at), "updateTime" to format(m.updated)
            ))
        }
        route("puser/getTeam") { r ->
            val u = user(r)
            val asked = r.str("puserId").trim()
            // the caller's own invitees, or those of someone in the caller's team
            val owner = if (asked.isEmpty()) u else store.team(u.id).find { it.id == asked.toLongOrNull() } ?: fail("无权查看该成员的团队")
            Reply(store.accounts.filter { it.parentId == owner.id }.sortedByDescending { it.at }.page(r).map { m ->
                val team = store.team(m.id)
                val orders = validOrders(team.map { it.id } + m.id, monthStart, today.plusDays(1))
                linkedMapOf(
                    "mobile" to m.mobile, "teamPersonNum" to team.size.toString(), "nickname" to m.nickname, "avatar" to m.avatar,
                    "puserId" to m.id, "teamMonthOrdernum" to orders.size.toString(), "teamMonthBonus" to effectTotal(orders)
                )
            })
        }
        route("order/getOrderInfo") { r ->
            val u = user(r)
            Reply(store.seed.orders.filter { it.puserId == u.id }.sortedByDescending { it.at }.map {
                val g = store.goods(it.tradeId)
                linkedMapOf(
                    "tradeTitle" to (g?.shortTitle ?: ""), "shopName" to (g?.shopName ?: ""), "tradePrice" to (g?.tradePrice ?: 0.0),
                    "payAmount" to it.payAmount, "effectEstimate" to it.effectEstimate, "createTime" to format(it.at),
                    "orderType" to it.orderType, "tradeImg" to (g?.imgUrl ?: ""), "status" to it.status
                )
            })
        }
        route("puser/getMyCommission") { r ->
            // 收入 (revenue) sums what the valid orders paid, 收益 (earning) their estimated commission
            val ids = listOf(user(r).id)
            val month = validOrders(ids, monthStart, today.plusDays(1))
            val lastMonth = validOrders(ids, monthStart.minusMonths(1), monthStart)
            val day = validOrders(ids, today, today.plusDays(1))
            val yesterday = validOrders(ids, today.minusDays(1), today)
            Reply(linkedMapOf(
                "userMonthEstimateRevenue" to payTotal(month), "userMonthEstimateEarning" to effectTotal(month),
                "userDayEstimateRevenue" to payTotal(day), "userDayOrdernum" to day.size.toString(),
                "userDayEstimateEarning" to effectTotal(day), "lastMonthEffectEstimateSum" to effectTotal(lastMonth),
                "lastMonthEstimateRevenueSum" to payTotal(lastMonth), "yesterDayEffectEstimateSum" to effectTotal(yesterday),
                "yesterDayEstimateRevenueSum" to payTotal(yesterday), "yesterDaySalesVolume" to yesterday.size.toString()
            ))
        }
        route("puser/getPuserBank") { r -> Reply(bankJson(user(r))) }
        route("puser/updatePuserBank") { r ->
            val u = user(r)
            if (r.str("realName").trim().isEmpty()) fail("姓名不能为空")
            if (r.str("account").trim().isEmpty()) fail("帐号不能为空")
            val mobile = r.str("mobile")
            checkMobile(mobile)
            store.useCode(mobile, "simple", r.str("verifyCode"))
            val old = u.bank
            u.bank = Bank(
                id = old?.id ?: ((store.accounts.mapNotNull { it.bank?.id }.maxOrNull() ?: 0) + 1), type = r.int("type", 1),
                account = r.str("account").trim(), realName = r.str("realName").trim(), bankName = r.str("bankName"),
                bankMobile = mobile, at = System.currentTimeMillis()
            )
            Reply(null, if (old == null) "绑定成功" else "修改成功")
        }
        route("puser/getBalance") { r -> Reply(two(user(r).balance)) }
        route("puser/withdrawDepositApply") { r ->
            val u = user(r)
            val bank = u.bank ?: fail("请先绑定提现账户")
            if (r.str("account") != bank.account) fail("提现账户与绑定账户不一致")
            val amount = r.str("amount").trim().toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 }
                ?: fail("提现金额不正确")
            if (amount > u.balance) fail("提现金额不能大于余额")
            val now = System.currentTimeMillis()
            u.balance -= amount
            store.seed.bills += Bill(puserId = u.id, categoryId = 2, categoryName = "提现", amount = amount.setScale(2), at = now)
            store.seed.messages += Message(
                id = (store.seed.messages.maxOfOrNull { it.id } ?: 0) + 1, puserId = u.id, type = 1, typeName = "提现通知",
                title = "提现申请已提交", content = "您申请提现${two(amount)}元到${bank.bankName}账户${bank.account}，请等待到账。",
                at = now, updated = now
            )
            Reply(null, "提现申请已提交")
        }
        route("puser/getMyBill") { r ->
            val u = user(r)
            val from = day(r, "startTime")
            val to = day(r, "endTime")
            if (from != null && to != null && from > to) fail("开始时间不能晚于结束时间")
            val rows = store.seed.bills.filter {
                it.puserId == u.id && (from == null || it.at >= millis(from.atStartOfDay())) &&
                    (to == null || it.at < millis(to.plusDays(1).atStartOfDay()))
            }.sortedByDescending { it.at }.page(r)
            // one section per month, newest first, as MyBillFragment reads the map
            val sections = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
            for (b in rows) sections.getOrPut(format(b.at, "yyyy年MM月")) { ArrayList() } += linkedMapOf(
                "amount" to two(b.amount), "createTime" to format(b.at, "yyyy-MM-dd HH:mm"), "categoryName" to b.categoryName,
                "categoryId" to b.categoryId, "time" to format(b.at, "yyyy-MM-dd")
            )
            Reply(sections)
        }
        route("poster/list") {
            Reply(store.seed.posters.sortedBy { it.id }.map {
                linkedMapOf("id" to it.id, "pic" to it.pic, "createTime" to format(millis(today.minusDays(it.daysAgo.toLong()))))
            })
        }
        route("puser/getFmsg") { r ->
            val u = user(r)
            Reply(mapOf("msg" to inviteText(u)))
        }
        route("commodity/problemTypeList") { Reply(store.seed.problemTypes) }
        route("commodity/addUploadGoodsFeedbackPic") { r ->
            val file = multipartFile(r)
            Reply(store.addUpload(address, file.fileName, file.contentType, file.bytes), "上传成功")
        }
        route("commodity/addGoodsFeedback") { r ->
            val u = user(r)
            if (r.str("problemType") !in store.seed.problemTypes) fail("请选择问题类型")
            if (r.str("problemDesc").trim().isEmpty()) fail("反馈内容不能为空")
            store.feedbacks += Feedback(
                puserId = u.id, tradeId = r.str("tradeId"), problemType = r.str("problemType"), problemDesc = r.str("problemDesc"),
                pics = r.str("pic").split(',').filter { it.isNotBlank() }, at = System.currentTimeMillis()
            )
            Reply(null, "反馈成功")
        }
    }

    companion object {
        private const val API = "/app/1.0.0/"
    }
}
