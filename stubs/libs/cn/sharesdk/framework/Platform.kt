// Stand-in for ShareSDK's Platform (not served here): only the members this app calls.
// The social platforms are outside services: share() sends nothing, it records and logs.
package cn.sharesdk.framework

import android.graphics.Bitmap
import android.util.Log

abstract class Platform(val name: String) {

    /** Everything handed to share(), oldest first. */
    val shared = ArrayList<ShareParams>()

    fun share(params: ShareParams) {
        shared.add(params)
        Log.i("ShareSDK", "share to $name: $params")
    }

    /** The fields this app sets; the Java-style setters are what some callers use. */
    class ShareParams {
        @set:JvmName("putText")
        var text: String? = null
        var imagePath: String? = null
        @set:JvmName("putSite")
        var site: String? = null
        var shareType = 0
        @set:JvmName("putImageData")
        var imageData: Bitmap? = null

        fun setText(text: String?) { this.text = text }
        fun setSite(site: String?) { this.site = site }
        fun setImageData(data: Bitmap?) { imageData = data }

        override fun toString() = "ShareParams(text=$text, imagePath=$imagePath, site=$site, " +
            "shareType=$shareType, imageData=${imageData?.let { "${it.width}x${it.height}" }})"
    }

    companion object {
        const val SHARE_IMAGE = 2
    }
}
