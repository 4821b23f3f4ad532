package com.syratia.app.util

import java.io.File
import java.util.Locale

/**
 * Reports the size of Glide's disk cache (the directory from Glide.getPhotoCacheDir) for the
 * settings page, in the same "0.00MB" form the page shows after clearing it.
 */
class GlideCatchUtil private constructor() {

    fun getCacheSize(dir: File): String {
        return String.format(Locale.US, "%.2fMB", sizeOf(dir) / 1024.0 / 1024.0)
    }

    private fun sizeOf(file: File): Long {
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    }

    companion object {
        private val INSTANCE = GlideCatchUtil()

        fun getInstance(): GlideCatchUtil = INSTANCE
    }
}
