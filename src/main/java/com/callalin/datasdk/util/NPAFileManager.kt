package com.callalin.datasdk.util

import android.content.Context
import java.io.File

/** Line-based files under the app's files folder: one entry a line. */
class NPAFileManager private constructor() {
    fun writeAppendableFile(context: Context, data: String, dir: String, file: String) {
        val folder = File(context.filesDir, dir).apply { mkdirs() }
        File(folder, file).appendText(data.replace("\n", " ") + "\n")
    }

    /** The lines of the file's first maxBytes bytes (a cut last line is left out); null without a file. */
    fun readFileBySplitting(context: Context, maxBytes: Long, path: String): List<String>? {
        val file = File(context.filesDir, path)
        if (!file.exists()) return null
        val bytes = file.readBytes()
        val text = String(bytes, 0, minOf(bytes.size.toLong(), maxBytes).toInt(), Charsets.UTF_8)
        val lines = text.split("\n")
        return (if (bytes.size > maxBytes) lines.dropLast(1) else lines).filter { it.isNotEmpty() }
    }

    /** Removes the first count lines; returns how many were removed. */
    fun deleteFileContent(context: Context, path: String, count: Int): Int {
        val file = File(context.filesDir, path)
        if (!file.exists()) return 0
        val lines = file.readLines().filter { it.isNotEmpty() }
        val deleted = minOf(count, lines.size)
        file.writeText(lines.drop(deleted).joinToString("") { it + "\n" })
        return deleted
    }

    fun deleteFileForZeroLength(context: Context, path: String) {
        val file = File(context.filesDir, path)
        if (file.exists() && file.length() == 0L) file.delete()
    }

    fun deleteFile(context: Context, path: String): Boolean = File(context.filesDir, path).delete()

    companion object {
        private val instance = NPAFileManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
