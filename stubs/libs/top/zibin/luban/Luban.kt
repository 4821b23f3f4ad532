// Stand-in for Luban (not served here): only the members this app calls.
// Compresses each image into a JPEG whose longer side is at most MAX_SIDE pixels.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class Luban private constructor() {

    class Builder internal constructor(private val context: Context) {
        private val files = ArrayList<File>()
        private var targetDir: String? = null

        fun load(file: File) = apply { files.add(file) }

        fun setTargetDir(dir: String) = apply { targetDir = dir }

        /** Compresses every loaded file on the calling thread and returns the written files, in order. */
        @Throws(IOException::class)
        fun get(): List<File> {
            val dir = targetDir?.let { File(it) } ?: context.cacheDir
            dir.mkdirs()
            return files.map { file -> compress(file, File.createTempFile("luban_", ".jpg", dir)) }
        }

        private fun compress(source: File, target: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.absolutePath, bounds)
            val longSide = maxOf(bounds.outWidth, bounds.outHeight)
            var sample = 1
            while (longSide / (sample * 2) >= MAX_SIDE) sample *= 2
            var bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("not an image: $source")
            val side = maxOf(bitmap.width, bitmap.height)
            if (side > MAX_SIDE) {
                val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width * MAX_SIDE / side, bitmap.height * MAX_SIDE / side, true)
                bitmap.recycle()
                bitmap = scaled
            }
            target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            return target
        }
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        /** Output goes to setTargetDir's dir, or the app's cache dir when none is set. */
        fun with(context: Context): Builder = Builder(context)
    }
}
