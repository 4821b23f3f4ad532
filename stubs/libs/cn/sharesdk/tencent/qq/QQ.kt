// Stand-in for ShareSDK's QQ platform (not served here): only the members this app calls.
package cn.sharesdk.tencent.qq

import cn.sharesdk.framework.Platform

class QQ : Platform(NAME) {
    companion object {
        const val NAME = "QQ"
    }
}
