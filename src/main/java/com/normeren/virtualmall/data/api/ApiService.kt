package com.normeren.virtualmall.data.api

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
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * 用户注册
     *
     * @param mobile 手机号码
     * @param password 用户密码
     * @param verifyCode 验证码
     * @param inviteCode 邀请码
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/register")
    fun register(@Field("inviteCode") inviteCode: String,
                 @Field("mobile") mobile: String,
                 @Field("verifyCode") verifyCode: String,
                 @Field("password") password: String): Observable<ApiResponse<String>>

    /**
     * 获得通用的短信验证码
     *
     * @param mobile 手机号码
     */
    @GET("1.0.0/verifycode/simple")
    fun getSimpleVerifyCode(@Query("mobile") mobile: String): Observable<ApiResponse<String>>

    /**
     * 获得注册验证码
     *
     * @param mobile 手机号码
     */
    @GET("1.0.0/verifycode/reg")
    fun getRegCode(@Query("mobile") mobile: String): Observable<ApiResponse<String>>

    /**
     * 用户登录
     *
     * @param deviceToken 设备的deviceToken
     * @param deviceType 终端设备类型
     * @param mobile 手机号码
     * @param password 登录密码
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/login")
    fun login(@Field("deviceToken") deviceToken: String,
              @Field("deviceType") deviceType: String,
              @Field("mobile") mobile: String,
              @Field("password") password: String): Observable<ApiResponse<Token>>

    /**
     * 用户退出登录
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/logout")
    fun logout(@Query("token") token: String): Observable<ApiResponse<String>>

    /**
     * 获得Banner
     */
    @GET("1.0.0/banner/list")
    fun getIndexBanner(): Observable<ApiResponse<ArrayList<Banner>>>

    /**
     * 获得分类列表
     */
    @GET("1.0.0/app/getGoodsCategorys")
    fun getGoodsCategorys(): Observable<ApiResponse<ArrayList<Category>>>

    /**
     * 获得模块图片数据
     *
     * @param position 位置 0：导航位 1：营销位 2首页底部
     */
    @GET("1.0.0/app/getModulePics")
    fun getModulePics(@Query("position") position: Int): Observable<ApiResponse<ArrayList<ModuleEntity>>>

    /**
     * 获得公告详情信息
     *
     * @param id 公告id
     */
    @GET("1.0.0/msg/getDetail")
    fun getMsgDetail(@Query("id") id: Long): Observable<ApiResponse<MsgDetailsEntity>>

    /**
     * 获得商品列表或淘抢购列表
     *
     * @param sort 排序标志  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @param typeName 1：精选 2：天猫 3：京东 4：淘抢购
     */
    @GET("1.0.0/commodity/typeName")
    fun typeName(@Query("sort") sort: Int,
                 @Query("orderby") orderBy: String = "desc",
                 @Query("pageNum") pageNum: Int,
                 @Query("pageSize") pageSize: Int,
                 @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 根据关键字作为商品标题查询商品信息
     *
     * @param keyword 查询关键字
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/searchKeyword")
    fun searchKeyword(@Query("keyword") keyword: String,
                      @Query("sort") sort: Int,
                      @Query("orderby") orderBy: String = "desc",
                      @Query("pageNum") pageNum: Int,
                      @Query("pageSize") pageSize: Int): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 获得超人气
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/chaoRenQi")
    fun chaoRenQi(@Query("sort") sort: Int,
                  @Query("orderby") orderBy: String = "desc",
                  @Query("pageNum") pageNum: Int,
                  @Query("pageSize") pageSize: Int,
                  @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 获得高人气-品牌团
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/brandTeam")
    fun brandTeam(@Query("sort") sort: Int, @Query("orderby") orderBy: String = "desc", @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 官方推荐接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/officialRecommend")
    fun officialRecommend(@Query("sort") sort: Int, @Query("orderby") orderBy: String = "desc", @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 超级花算接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/chaoJiHuaSuan")
    fun chaoJiHuaSuan(
            @Query("sort") sort: Int,
            @Query("orderby") orderBy: String = "desc",
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 拒划算接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/juHuaSuan")
    fun juHuaSua(
            @Query("sort") sort: Int,
            @Query("orderby") orderBy: String = "desc",
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>


    /**
     * 短视频接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/shortVideo")
    fun shortVideo(
            @Query("sort") sort: Int,
            @Query("orderby") orderBy: String = "desc",
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 9块9接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param orderBy 排序方式，默认为desc(降序)
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/ninePointNine")
    fun ninePointNine(
            @Query("sort") sort: Int,
            @Query("orderby") orderBy: String = "desc",
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 高佣推荐接口
     *
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/highRecommend")
    fun highRecommend(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 淘抢购接口
     *
     * @param sort 排序依据  1：按价浪粉列表   2：价格最高  3：价格最低  0：其他（补贴力度，误差约2%,但不影响分享）
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/commodity/taoQiangGou")
    fun taoQiangGou(@Query("sort") sort: Int, @Query("orderby") orderBy: String = "desc", @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("typeName") typeName: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 获得商品详情
     *
     * @param tradeId 商品id
     * @param token 用户token
     * @param state 内部或外部请求接口标志 state=1为内部，为0为外部
     */
    @GET("1.0.0/commodity/get")
    fun getGoodsDetails(@Query("tradeId") tradeId: String, @Query("token") token: String, @Query("state") state: Int = 1): Observable<ApiResponse<GoodsDetails>>

    /**
     * 获得商品开放图片链接
     *
     * @param tradeId 商品id
     */
    @GET("1.0.0/commodity/imgUrls")
    fun imgUrls(@Query("itemId") tradeId: String): Observable<ApiResponse<ArrayList<String>>>

    /**
     * 分享商品
     *
     * @param token 用户token
     * @param shortTitile 商品标题
     * @param commissionMoney 预计赚的钱
     * @param couponMoney 优惠劵
     * @param couponPrice 优惠后的价格
     * @param tradeId 商品id
     * @param salesVolume 商品销量
     * @param tradePrice 商品原价
     * @param tbPWD 淘口令
     * @param imgUrl 商品主图
     */
    @GET("1.0.0/commodity/shareGoods")
    fun shareGoods(@Query("token") token: String,
                   @Query("shortTitle") shortTitile: String,
                   @Query("commissionMoney") commissionMoney: String,
                   @Query("couponMoney") couponMoney: String,
                   @Query("couponPrice") couponPrice: String,
                   @Query("tradeId") tradeId: String,
                   @Query("salesVolume") salesVolume: Int,
                   @Query("tradePrice") tradePrice: String,
                   @Query("tbPWD") tbPWD: String,
                   @Query("imgUrl") imgUrl: String): Observable<ApiResponse<ShareInfo>>


    /**
     * 忘记密码
     *
     * @param verifyCode 验证码
     * @param mobile 注册的手机号码
     * @param newPassword 新密码
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/forgetPassword")
    fun forgetPassword(@Field("verifyCode") verifyCode: String,
                       @Field("mobile") mobile: String,
                       @Field("newPassword") newPassword: String): Observable<ApiResponse<String>>

    /**
     * 获得找回密码的验证码
     *
     * @param mobile 注册的手机号码
     */
    @GET("1.0.0/verifycode/fpasswd")
    fun findPasswordVerifyCode(@Query("mobile") mobile: String): Observable<ApiResponse<String>>

    /**
     * 获得修改密码的验证码
     *
     * @param mobile 手机号码
     */
    @GET("1.0.0/verifycode/mpasswd")
    fun modifyPasswordVerifyCode(@Query("mobile") mobile: String): Observable<ApiResponse<String>>

    /**
     * 修改密码
     *
     * @param verifyCode 验证码
     * @param token 用户token
     * @param newPassword 修改密码
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/updatePassword")
    fun updatePassword(@Field("verifyCode") verifyCode: String,
                       @Field("token") token: String,
                       @Field("newPassword") newPassword: String): Observable<ApiResponse<String>>

    /**
     * 查询用户信息
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/selectMyPage")
    fun selectMyPage(@Query("token") token: String): Observable<ApiResponse<User>>

    /**
     * 获得个人信息（验证token是否有效，为判断自动登录的证明）
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/getPuserInfo")
    fun getPuserInfo(@Query("token") token: String): Observable<ApiResponse<PuserInfo>>

    /**
     * 普通用户信息修改
     *
     * @param token 用户token
     * @param nickname 用户昵称
     */
    @GET("1.0.0/puser/updateNickname")
    fun updateNickname(@Query("token") token: String, @Query("nickname") nickname: String): Observable<ApiResponse<String>>

    /**
     * 获得下级用户
     *
     * @param token 用户token
     * @param puserId 下级用户
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/puser/getTeam")
    fun getTeam(@Query("token") token: String,
                @Query("puserId") puserId: String,
                @Query("pageNum") pageNum: Int,
                @Query("pageSize") pageSize: Int): Observable<ApiResponse<ArrayList<TeamEntity>>>

    /**
     * 获得个人消息列表
     *
     * @param token 用户token
     * @param pageNum 页码
     * @param pageSize 每页数量
     */
    @GET("1.0.0/msg/getMyMessage")
    fun getMyMessage(@Query("token") token: String,
                     @Query("pageNum") pageNum: Int,
                     @Query("pageSize") pageSize: Int): Observable<ApiResponse<ArrayList<MsgEntity>>>

    /**
     * 获得个人页面未读消息数接口
     *
     * @param token 用户token
     */
    @GET("1.0.0/msg/unreadMessageNumber")
    fun unreadMessageNumber(@Query("token") token: String): Observable<ApiResponse<Int>>

    /**
     * 获得订单信息
     *
     * @param token 用户token
     */
    @GET("1.0.0/order/getOrderInfo")
    fun getOrderInfo(@Query("token") token: String): Observable<ApiResponse<ArrayList<OrderEntity>>>

    /**
     * 获得用户银行卡信息
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/getPuserBank")
    fun getPuserBank(@Query("token") token: String): Observable<ApiResponse<BankEntity>>

    /**
     * 修改用户银行卡信息
     *
     * @param token 用户token
     * @param type 银行卡类型 1银行卡，2支付宝
     * @param account 支付宝账号/银行卡号
     * @param realName 姓名
     * @param bankName 支付宝账号/开户行名称
     * @param mobile 银行卡预留手机号码
     * @param verifyCode 验证码
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/updatePuserBank")
    fun updatePuserBank(@Field("token") token: String,
                        @Field("type") type: Int,
                        @Field("account") account: String,
                        @Field("realName") realName: String,
                        @Field("bankName") bankName: String,
                        @Field("mobile") mobile: String,
                        @Field("verifyCode") verifyCode: String): Observable<ApiResponse<String>>

    /**
     * 查询用户是否绑定银行卡
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/isBoundBank")
    fun isBoundBank(@Query("token") token: String): Observable<ApiResponse<String>>

    /**
     * 提现申请
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/withdrawDepositApply")
    fun withdrawDepositApply(@Query("token") token: String,
                             @Query("account") account: String,
                             @Query("amount") amount: String,
                             @Query("accountType") accountType: String,
                             @Query("remark") remark: String): Observable<ApiResponse<String>>

    /**
     * 提现
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/withdrawDeposit")
    fun withdrawDeposit(@Query("token") token: String): Observable<ApiResponse<String>>

    /**
     * 获得余额
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/getBalance")
    fun getBalance(@Query("token") token: String): Observable<ApiResponse<String>>

    /**
     * 获得收藏商品列表
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/selectCommodityFavorite")
    fun selectCommodityFavorite(@Query("token") token: String): Observable<ApiResponse<ArrayList<GoodsEntity>>>

    /**
     * 添加一个收藏
     *
     * @param token 用户token
     * @param tradeId 商品tradeid
     */
    @GET("1.0.0/puser/commodityFavorite")
    fun addSelectCommodityFavorite(@Query("token") token: String, @Query("tradeId") tradeId: String): Observable<ApiResponse<String>>

    /**
     * 删除收藏
     *
     * @param token 用户token
     * @param jsonTradeId 商品tradeid
     */
    @GET("1.0.0/puser/deleteCommodityFavorite")
    fun deleteCommodityFavorite(@Query("token") token: String, @Query("jsonTradeId") jsonTradeId: String): Observable<ApiResponse<String>>


    /**
     * 获得海报列表
     */
    @GET("1.0.0/poster/list")
    fun getPosterList(): Observable<ApiResponse<ArrayList<PosterEntity>>>


    /**
     * 获得分享设置-文档模板
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/selectDocTemplate")
    fun selectDocTemplate(@Query("token") token: String): Observable<ApiResponse<String>>

    /**
     * 更新分享设置-文档模板
     *
     * @param token 用户token
     * @param docTemplate 模板
     */
    @GET("1.0.0/puser/updateDocTemplate")
    fun updateDocTemplate(@Query("token") token: String, @Query("docTemplate") docTemplate: String): Observable<ApiResponse<String>>

    /**
     * 获得预估佣金信息
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/getMyCommission")
    fun getMyCommission(@Query("token") token: String): Observable<ApiResponse<CommissionEntity>>


    /**
     * 上传头像
     */
    @POST("1.0.0/puser/addUploadPic")
    fun addUploadPic(@Query("token") token: String, @Body photo: RequestBody): Observable<ApiResponse<String>>

    /**
     * 获得Fmsg信息
     *
     * @param token 用户token
     */
    @GET("1.0.0/puser/getFmsg")
    fun getFmsg(@Query("token") token: String): Observable<ApiResponse<JsonObject>>

    /**
     * 获取我的收支
     */
    @FormUrlEncoded
    @POST("1.0.0/puser/getMyBill")
    fun getMyBill(@FieldMap params: HashMap<String, Any>): Observable<ApiResponse<LinkedHashMap<String, ArrayList<BillEntity>>>>

    /**
     * 获得售后问题分类列表
     */
    @GET("1.0.0/commodity/problemTypeList")
    fun problemTypeList(): Observable<ApiResponse<ArrayList<String>>>

    /**
     * 上传要反馈的商品图片
     */
    @POST("1.0.0/commodity/addUploadGoodsFeedbackPic")
    fun addUploadGoodsFeedbackPic(@Body photo: RequestBody): Observable<ApiResponse<String>>

    /**
     * 添加商品反馈
     */
    @GET("1.0.0/commodity/addGoodsFeedback")
    fun addGoodsFeedback(@Query("token") token: String,
                         @Query("problemType") problemType: String,
                         @Query("problemDesc") problemDesc: String,
                         @Query("pic") pic: String,
                         @Query("tradeId") tradeId: String): Observable<ApiResponse<String>>

    /**
     * 查询首页活动列表
     */
    @GET("1.0.0/activity/mBottomListAdapter")
    fun getActivities(): Observable<ApiResponse<ArrayList<ActivityEntity>>>

}
