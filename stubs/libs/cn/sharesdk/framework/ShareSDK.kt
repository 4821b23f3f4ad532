// Stand-in for ShareSDK's entry point (not served here): only the members this app calls.
package cn.sharesdk.framework

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

object ShareSDK {
    private val platforms = HashMap<String, Platform>()

    /** The one Platform for name, so what it shared can be read back from it later. */
    fun getPlatform(name: String): Platform = platforms.getOrPut(name) {
        when (name) {
            Wechat.NAME -> Wechat()
            WechatMoments.NAME -> WechatMoments()
            QQ.NAME -> QQ()
            QZone.NAME -> QZone()
            SinaWeibo.NAME -> SinaWeibo()
            else -> throw IllegalArgumentException("no platform $name")
        }
    }
}
