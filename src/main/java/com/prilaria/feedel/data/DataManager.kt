/*
 * Provides one shared object that implements ApiService by handing every call, with the same
 * arguments in the same order, to an ApiService instance obtained from
 * HttpManager.getIns().create. Callers reach it through DataManager.ins. The private constructor
 * and the nested holder object mean that the delegate is built once, on first use, and is then
 * shared by every caller. No method here adds caching, thread switching, retries or response
 * checks, so each Observable<ApiResponse<...>> a caller gets is exactly what the delegate
 * returned. Because the class implements the interface, any method added to ApiService must also
 * be forwarded here, or this class stops compiling.
 */
package com.prilaria.feedel.data

import com.syratia.app.data.models.ActivityEntity
import com.syratia.app.data.models.ApiResponse
import com.syratia.app.data.models.BankEntity
import com.syratia.app.data.models.Banner
import com.syratia.app.data.models.BillEntity
import com.syratia.app.data.models.Category
import com.syratia.app.data.models.CommissionEntity
import com.syratia.app.data.models.GoodsDetails
import com.syratia.app.data.models.GoodsEntity
import com.syratia.app.data.models.ModuleEntity
import com.syratia.app.data.models.MsgDetailsEntity
import com.syratia.app.data.models.MsgEntity
import com.syratia.app.data.models.OrderEntity
import com.syratia.app.data.models.PosterEntity
import com.syratia.app.data.models.PuserInfo
import com.syratia.app.data.models.ShareInfo
import com.syratia.app.data.models.TeamEntity
import com.syratia.app.data.models.Token
import com.syratia.app.data.models.User
import com.normeren.virtualmall.data.api.ApiService
import com.normeren.virtualmall.data.net.HttpManager
import com.google.gson.JsonObject
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import okhttp3.RequestBody

//向外提供api的统一管理类
class DataManager private constructor(private val mRemoteDataSource: ApiService) : ApiService {


    /**
     * The holder is private, so the only path to the instance is the ins getter below. The
     * DataManager constructor is private too, so no second instance can be created anywhere else.
     */
    private object SingletonHolder {
        /**
         * Kotlin initialises this object on first access to DataManager.ins, under the JVM
         * class-initialisation lock, so only one instance is built even with concurrent callers.
         * If HttpManager.getIns().create throws, the first access fails with
         * ExceptionInInitializerError and every later access throws NoClassDefFoundError.
         */
        val instance: DataManager = DataManager(HttpManager.getIns().create(ApiService::class.java))
    }

    companion object {
        /**
         * This property has a custom getter and no backing field, so every read goes to
         * SingletonHolder.instance and returns the same object.
         */
        val ins: DataManager
            get() = SingletonHolder.instance
    }

    /**
     * The methods with no parameters, such as this one and getGoodsCategorys, forward nothing, so
     * any request parameters must come from the delegate itself.
     */
    override fun getIndexBanner(): Observable<ApiResponse<ArrayList<Banner>>> {
        return mRemoteDataSource.getIndexBanner()
    }

    override fun getGoodsCategorys(): Observable<ApiResponse<ArrayList<Category>>> {
        return mRemoteDataSource.getGoodsCategorys()
    }

    /**
     * The position argument is passed on unchanged, and no range is checked here.
     */
    override fun getModulePics(position: Int): Observable<ApiResponse<ArrayList<ModuleEntity>>> {
        return mRemoteDataSource.getModulePics(position)
    }

    /**
     * The listing methods from here to brandTeam share the order sort, orderBy, pageNum, pageSize,
     * typeName. Calling chaoRenQi(1, "x", 2, 20, "t") forwards pageNum=2 and pageSize=20. Three of
     * these arguments are Ints, so if two of them were swapped in a forwarding line, the compiler
     * would not catch it.
     */
    override fun chaoRenQi(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.chaoRenQi(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun taoQiangGou(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.taoQiangGou(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun juHuaSua(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.juHuaSua(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun ninePointNine(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.ninePointNine(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun officialRecommend(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.officialRecommend(sort, orderBy, pageNum, pageSize, typeName)
    }

    /**
     * Unlike the other listing methods, this one forwards only the paging pair, with no sort or
     * type filter.
     */
    override fun highRecommend(pageNum: Int, pageSize: Int): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.highRecommend(pageNum, pageSize)
    }

    /**
     * The method and its last parameter are both named typeName, and that parameter is forwarded
     * in the last position, as in the other listing methods.
     */
    override fun typeName(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.typeName(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun chaoJiHuaSuan(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.chaoJiHuaSuan(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun shortVideo(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.shortVideo(sort, orderBy, pageNum, pageSize, typeName)
    }

    override fun brandTeam(sort: Int, orderBy: String, pageNum: Int, pageSize: Int, typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.brandTeam(sort, orderBy, pageNum, pageSize, typeName)
    }

    /**
     * Here keyword comes first and there is no typeName, so this signature cannot be copied from
     * the other listing methods without reordering the arguments.
     */
    override fun searchKeyword(keyword: String, sort: Int, orderBy: String, pageNum: Int, pageSize: Int): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.searchKeyword(keyword, sort, orderBy, pageNum, pageSize)
    }

    /**
     * The token and state are forwarded next to tradeId. Any meaning of state's values is decided
     * by the delegate, not here.
     */
    override fun getGoodsDetails(tradeId: String, token: String, state: Int): Observable<ApiResponse<GoodsDetails>> {
        return mRemoteDataSource.getGoodsDetails(tradeId, token, state)
    }

    override fun imgUrls(tradeId: String): Observable<ApiResponse<ArrayList<String>>> {
        return mRemoteDataSource.imgUrls(tradeId)
    }

    /**
     * Nine of the ten parameters are Strings, and salesVolume is the only Int. Editing this line
     * requires keeping the argument order exactly aligned with the parameter list, because swapped
     * Strings still compile.
     */
    override fun shareGoods(token: String, shortTitile: String, commissionMoney: String, couponMoney: String, couponPrice: String, tradeId: String, salesVolume: Int, tradePrice: String, tbPWD: String, imgUrl: String): Observable<ApiResponse<ShareInfo>> {
        return mRemoteDataSource.shareGoods(token, shortTitile, commissionMoney, couponMoney, couponPrice, tradeId, salesVolume, tradePrice, tbPWD, imgUrl)
    }

    /**
     * The verifyCode is forwarded as given. Nothing here checks that getRegCode was called first
     * or that the code is non-empty.
     */
    override fun register(inviteCode: String, mobile: String, verifyCode: String, password: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.register(inviteCode, mobile, verifyCode, password)
    }

    /**
     * This is the only method whose response is typed Token. The token-taking methods below accept
     * a plain String, so this class does not link the two.
     */
    override fun login(deviceToken: String, deviceType: String, mobile: String, password: String): Observable<ApiResponse<Token>> {
        return mRemoteDataSource.login(deviceToken, deviceType, mobile, password)
    }

    /**
     * Password recovery identifies the user by mobile. By contrast, updatePassword below
     * identifies the user by token, and both take a verifyCode.
     */
    override fun forgetPassword(verifyCode: String, mobile: String, newPassword: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.forgetPassword(verifyCode, mobile, newPassword)
    }

    override fun updatePassword(verifyCode: String, token: String, newPassword: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.updatePassword(verifyCode, token, newPassword)
    }

    /**
     * The puserId is forwarded alongside the token, so the caller chooses whose team is listed.
     */
    override fun getTeam(token: String, puserId: String, pageNum: Int, pageSize: Int): Observable<ApiResponse<ArrayList<TeamEntity>>> {
        return mRemoteDataSource.getTeam(token, puserId, pageNum, pageSize)
    }

    override fun getPuserInfo(token: String): Observable<ApiResponse<PuserInfo>> {
        return mRemoteDataSource.getPuserInfo(token)
    }

    /**
     * Six of the seven parameters are Strings, and only type is an Int. The order must match
     * ApiService exactly, for the same reason as in shareGoods.
     */
    override fun updatePuserBank(token: String, type: Int, account: String, realName: String,
                                 bankName: String, mobile: String, verifyCode: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.updatePuserBank(token, type, account, realName, bankName, mobile, verifyCode)
    }

    override fun getPuserBank(token: String): Observable<ApiResponse<BankEntity>> {
        return mRemoteDataSource.getPuserBank(token)
    }

    override fun selectDocTemplate(token: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.selectDocTemplate(token)
    }

    override fun updateDocTemplate(token: String, docTemplate: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.updateDocTemplate(token, docTemplate)
    }

    override fun selectCommodityFavorite(token: String): Observable<ApiResponse<ArrayList<GoodsEntity>>> {
        return mRemoteDataSource.selectCommodityFavorite(token)
    }

    /**
     * Adding a favorite takes one tradeId, while deleteCommodityFavorite takes a single
     * jsonTradeId String. Any encoding of several ids into that String is the caller's job.
     */
    override fun addSelectCommodityFavorite(token: String, tradeId: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.addSelectCommodityFavorite(token, tradeId)
    }

    override fun deleteCommodityFavorite(token: String, jsonTradeId: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.deleteCommodityFavorite(token, jsonTradeId)
    }

    override fun logout(token: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.logout(token)
    }

    override fun isBoundBank(token: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.isBoundBank(token)
    }


    /**
     * Only the token is forwarded. The application details go through withdrawDepositApply below.
     */
    override fun withdrawDeposit(token: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.withdrawDeposit(token)
    }

    /**
     * The amount is a String and is forwarded without parsing or any range check, so a malformed
     * value reaches the delegate unchanged.
     */
    override fun withdrawDepositApply(token: String, account: String, amount: String,
                                      accountType: String, remark: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.withdrawDepositApply(token, account, amount, accountType, remark)
    }

    override fun getMyCommission(token: String): Observable<ApiResponse<CommissionEntity>> {
        return mRemoteDataSource.getMyCommission(token)
    }

    override fun selectMyPage(token: String): Observable<ApiResponse<User>> {
        return mRemoteDataSource.selectMyPage(token)
    }

    /**
     * The count arrives as ApiResponse<Int>, and any null or zero handling is up to the
     * subscriber.
     */
    override fun unreadMessageNumber(token: String): Observable<ApiResponse<Int>> {
        return mRemoteDataSource.unreadMessageNumber(token)
    }

    override fun getMyMessage(token: String, pageNum: Int, pageSize: Int): Observable<ApiResponse<ArrayList<MsgEntity>>> {
        return mRemoteDataSource.getMyMessage(token, pageNum, pageSize)
    }

    /**
     * This is the only message call that takes no token. It identifies the message by a Long id,
     * not a String.
     */
    override fun getMsgDetail(id: Long): Observable<ApiResponse<MsgDetailsEntity>> {
        return mRemoteDataSource.getMsgDetail(id)
    }

    override fun getOrderInfo(token: String): Observable<ApiResponse<ArrayList<OrderEntity>>> {
        return mRemoteDataSource.getOrderInfo(token)
    }

    override fun getActivities(): Observable<ApiResponse<ArrayList<ActivityEntity>>> {
        return mRemoteDataSource.getActivities()
    }

    override fun getPosterList(): Observable<ApiResponse<ArrayList<PosterEntity>>> {
        return mRemoteDataSource.getPosterList()
    }

    /**
     * This method, findPasswordVerifyCode and modifyPasswordVerifyCode each take only a mobile
     * number. They are the code requests that pair with register, forgetPassword and
     * updatePassword.
     */
    override fun getRegCode(mobile: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.getRegCode(mobile)
    }

    override fun findPasswordVerifyCode(mobile: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.findPasswordVerifyCode(mobile)
    }

    override fun modifyPasswordVerifyCode(mobile: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.modifyPasswordVerifyCode(mobile)
    }

    override fun updateNickname(token: String, nickname: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.updateNickname(token, nickname)
    }

    /**
     * The RequestBody must already be built by the caller. This class neither wraps it nor sets
     * any content type.
     */
    override fun addUploadPic(token: String, photo: RequestBody): Observable<ApiResponse<String>> {
        return mRemoteDataSource.addUploadPic(token, photo)
    }

    /**
     * The caller's map reference is passed on as-is, so the keys and value types are whatever the
     * caller put in. The declared LinkedHashMap result keeps its keys in insertion order when
     * iterated.
     */
    override fun getMyBill(params: HashMap<String, Any>): Observable<ApiResponse<LinkedHashMap<String, ArrayList<BillEntity>>>> {
        return mRemoteDataSource.getMyBill(params)
    }

    override fun getBalance(token: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.getBalance(token)
    }

    override fun getSimpleVerifyCode(mobile: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.getSimpleVerifyCode(mobile)
    }

    /**
     * The result is an untyped JsonObject, so subscribers must read its fields by name.
     */
    override fun getFmsg(token: String): Observable<ApiResponse<JsonObject>> {
        return mRemoteDataSource.getFmsg(token)
    }

    override fun problemTypeList(): Observable<ApiResponse<ArrayList<String>>> {
        return mRemoteDataSource.problemTypeList()
    }

    /**
     * Unlike addUploadPic, this upload sends no token. Its String result is typed like the pic
     * argument that addGoodsFeedback takes below.
     */
    override fun addUploadGoodsFeedbackPic(photo: RequestBody): Observable<ApiResponse<String>> {
        return mRemoteDataSource.addUploadGoodsFeedbackPic(photo)
    }

    /**
     * Here pic is a String, not a RequestBody, so the feedback call itself uploads no file. Every
     * argument is forwarded in the declared order.
     */
    override fun addGoodsFeedback(token: String, problemType: String, problemDesc: String, pic: String, tradeId: String): Observable<ApiResponse<String>> {
        return mRemoteDataSource.addGoodsFeedback(token, problemType, problemDesc, pic, tradeId)
    }
}
