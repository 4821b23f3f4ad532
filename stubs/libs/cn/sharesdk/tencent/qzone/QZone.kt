// Stand-in for ShareSDK's QZone platform (not served here): only the members this app calls.
package cn.sharesdk.tencent.qzone

import cn.sharesdk.framework.Platform

class QZone : Platform(NAME) {
    companion object {
        const val NAME = "QZone"
    }
}
