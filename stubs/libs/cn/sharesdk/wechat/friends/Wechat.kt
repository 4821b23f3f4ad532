// Stand-in for ShareSDK's Wechat platform (not served here): only the members this app calls.
package cn.sharesdk.wechat.friends

import cn.sharesdk.framework.Platform

class Wechat : Platform(NAME) {
    companion object {
        const val NAME = "Wechat"
    }
}
