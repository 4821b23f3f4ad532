/*
 * Holds one order record: product, shop, prices, estimate, time, order type, image and status.
 */
package com.syratia.app.data.models

/**
 * Every parameter has a default, so OrderEntity() with no arguments gives empty strings and 0.0
 * amounts.
 */
data class OrderEntity(
    val tradeTitle: String = "",               //商品标题
    val shopName: String = "",                //店铺名称
    val tradePrice: Double = 0.0,              //标品（sku）价格
    val payAmount: Double = 0.0,                   //实际付款金额
    val effectEstimate: Double = 0.0,              //效果预估
    val createTime: String = "",                    //创建时间
    val orderType: String = "",                    //单子类型：付款订单（PAY_ORDER），结算订单（SETTLE）
    val tradeImg: String = "",                         //标品（sku）图片地址
    val status: String = ""                   //状态：已失效（INVALID）、已付款未结算（PAID）
)
