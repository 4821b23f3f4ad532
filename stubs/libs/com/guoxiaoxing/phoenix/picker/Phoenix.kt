// Stand-in for the Phoenix picker's entry point (not served here): only the members this app calls.
package com.guoxiaoxing.phoenix.picker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import top.zibin.luban.Luban
import java.io.File

object Phoenix {
    private var option = PhoenixOption()
    private var context: Context? = null

    fun with(): PhoenixOption = PhoenixOption()

    /** Called by PhoenixOption.start: result() reads the reply with these options. */
    internal fun started(option: PhoenixOption, context: Context) {
        this.option = option
        this.context = context.applicationContext
    }

    /**
     * Turns the picker's reply (data Uri or ClipData) into at most maxPickNumber items, each copied
     * into the app's cache dir (compressed as the options ask); null when the reply carries nothing.
     */
    fun result(data: Intent?): List<MediaEntity>? {
        val ctx = context ?: return null
        if (data == null) return null
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            data.data?.let { uris.add(it) }
        }
        if (uris.isEmpty()) return null
        val dir = File(ctx.cacheDir, "phoenix")
        dir.mkdirs()
        return uris.take(option.maxPickNumber).map { MediaEntity(compressed(ctx, copy(ctx, it, dir), dir).absolutePath) }
    }

    /** With enableCompress, a picture over compressPictureFilterSize KB comes back as Luban's smaller JPEG. */
    private fun compressed(ctx: Context, file: File, dir: File): File {
        if (!option.enableCompress || file.length() <= option.compressPictureFilterSize * 1024L) return file
        return Luban.with(ctx).load(file).setTargetDir(dir.absolutePath).get()[0]
    }

    private fun copy(ctx: Context, uri: Uri, dir: File): File {
        val ext = ctx.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() } ?: "jpg"
        val file = File.createTempFile("pick_", ".$ext", dir)
        val input = ctx.contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
        return file
    }
}
