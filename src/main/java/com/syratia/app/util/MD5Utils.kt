package com.syratia.app.util

import java.security.MessageDigest

/**
 * MD5 digest as 32 lower-case hex digits, used to name saved image files. A null text is
 * digested as the empty text.
 */
object MD5Utils {

    @JvmStatic
    fun encrypt(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.orEmpty().toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
