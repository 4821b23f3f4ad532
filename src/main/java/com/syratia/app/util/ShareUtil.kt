/*
 * Top-level helpers that each build a ShareSDK ShareParams from a message and a local image path
 * and pass it to one platform's share call. Weibo, WechatMoments and QQ get both text and image.
 * QZone also sets site to the app name read from resources. The Wechat variant sends an image-only
 * share and ignores msg.
 */
package com.syratia.app.util

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.syratia.app.App
import com.syratia.app.R

fun share2Weibo(msg: String, imgPath: String) {
    val sp = Platform.ShareParams();
    sp.text = msg
    sp.imagePath = imgPath
    val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
    weibo.share(sp)
}

fun share2QZone(msg: String, imgPath: String) {
    val sp = Platform.ShareParams();
    sp.let {
        it.text = msg
        it.imagePath = imgPath
        it.imagePath = imgPath
        it.site = App.app.getString(R.string.app_name)
    }

    val qzone = ShareSDK.getPlatform(QZone.NAME)
    qzone.share(sp)
}


fun share2Wechat(msg: String, imgPath: String) {
    val sp = Platform.ShareParams()
    sp.let {
        // Marks the share as image-only, which is why msg goes unused in this function.
        it.shareType = Platform.SHARE_IMAGE
        it.imagePath = imgPath
    }

    val wechat = ShareSDK.getPlatform(Wechat.NAME)
    wechat.share(sp)
}

fun share2WechatMoments(msg: String, imgPath: String) {
    val sp = Platform.ShareParams()
    sp.text = msg
    sp.imagePath = imgPath

    val wechat = ShareSDK.getPlatform(WechatMoments.NAME)
    wechat.share(sp)


}

fun share2qq(msg: String, imgPath: String) {
    val sp = Platform.ShareParams()
    sp.text = msg
    sp.imagePath = imgPath

    val qq = ShareSDK.getPlatform(QQ.NAME)
    qq.share(sp)
}
