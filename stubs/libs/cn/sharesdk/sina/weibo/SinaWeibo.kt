// Stand-in for ShareSDK's SinaWeibo platform (not served here): only the members this app calls.
package cn.sharesdk.sina.weibo

import cn.sharesdk.framework.Platform

class SinaWeibo : Platform(NAME) {
    companion object {
        const val NAME = "SinaWeibo"
    }
}
