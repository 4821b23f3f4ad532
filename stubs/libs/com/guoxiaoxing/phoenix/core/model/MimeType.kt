// Stand-in for the Phoenix picker's MimeType (not served here): only the members this app calls.
package com.guoxiaoxing.phoenix.core.model

object MimeType {
    private const val TYPE_IMAGE = 1

    /** The file type for picking images; PhoenixOption.start opens the image picker. */
    fun ofImage(): Int = TYPE_IMAGE
}
