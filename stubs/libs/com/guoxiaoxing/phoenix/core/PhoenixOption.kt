// Stand-in for the Phoenix picker's PhoenixOption (not served here): only the members this app calls.
// The picking itself is left to the system's picker; the compression options are applied by Phoenix.result, the others only kept.
package com.guoxiaoxing.phoenix.core

import android.content.Intent
import android.support.v4.app.Fragment
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix

class PhoenixOption {
    var theme = THEME_DEFAULT
    var fileType = MimeType.ofImage()
    var maxPickNumber = 1
    var minPickNumber = 0
    var spanCount = 4
    var enablePreview = true
    var enableCamera = true
    var enableAnimation = true
    var enableCompress = false
    var compressPictureFilterSize = 0
    var thumbnailHeight = 0
    var thumbnailWidth = 0
    var enableClickSound = true

    fun theme(theme: Int) = apply { this.theme = theme }
    fun fileType(fileType: Int) = apply { this.fileType = fileType }
    fun maxPickNumber(n: Int) = apply { maxPickNumber = n }
    fun minPickNumber(n: Int) = apply { minPickNumber = n }
    fun spanCount(n: Int) = apply { spanCount = n }
    fun enablePreview(enable: Boolean) = apply { enablePreview = enable }
    fun enableCamera(enable: Boolean) = apply { enableCamera = enable }
    fun enableAnimation(enable: Boolean) = apply { enableAnimation = enable }
    fun enableCompress(enable: Boolean) = apply { enableCompress = enable }
    fun compressPictureFilterSize(kb: Int) = apply { compressPictureFilterSize = kb }
    fun thumbnailHeight(px: Int) = apply { thumbnailHeight = px }
    fun thumbnailWidth(px: Int) = apply { thumbnailWidth = px }
    fun enableClickSound(enable: Boolean) = apply { enableClickSound = enable }

    /**
     * Opens the system's picker for fileType; the reply reaches fragment.onActivityResult with
     * requestCode and is read with Phoenix.result. type is Phoenix's start mode: this app passes 1
     * (pick media), the only mode there is here.
     */
    fun start(fragment: Fragment, type: Int, requestCode: Int) {
        Phoenix.started(this, fragment.requireContext())
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = if (fileType == MimeType.ofImage()) "image/*" else "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (maxPickNumber > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val THEME_DEFAULT = 0
    }
}
