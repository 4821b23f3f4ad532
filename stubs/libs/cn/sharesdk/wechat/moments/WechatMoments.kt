// Stand-in for ShareSDK's WechatMoments platform (not served here): only the members this app calls.
package cn.sharesdk.wechat.moments

import cn.sharesdk.framework.Platform

class WechatMoments : Platform(NAME) {
    companion object {
        const val NAME = "WechatMoments"
    }
}
