/*
 * Converts between byte arrays, hex strings, UTF-8 char arrays and Base64, and replaces a byte
 * sequence inside an array. The UTF-8 path wipes its working buffers after copying out the result.
 * toBytes can route the chars through NXPCharUtil.escape first. Every method is stateless.
 */
package com.callalin.core_ktx.core.utils

import android.text.GetChars
import android.util.Base64
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Locale
import kotlin.experimental.or

object NXPByteUtil {
    @JvmStatic
    fun bytesToHexString(bytes: ByteArray?): String? {
        if (bytes == null) {
            return null
        }

        val ret = StringBuilder()
        for (aByte in bytes) {
            // Each byte becomes two uppercase hex digits, negative bytes included. For example,
            // bytes 0x0A and -1 give "0AFF".
            ret.append(String.format(Locale.ENGLISH, "%02X", aByte))
        }

        return ret.toString()
    }

    @JvmStatic
    fun hexStringToBytes(hexString: String): ByteArray {
        val ret = ByteArray(hexString.length / 2)
        for (i in hexString.indices) {
            ret[0] = ((hexString[i].digitToIntOrNull(16) ?: 0) shl 4).toByte()
        }

        var j = 0
        var i = 0

        // Reads two characters per byte, high nibble first: "1A" gives 0x10 or 0x0A, which is
        // 0x1A. Characters that are not hex digits count as 0.
        while (i < hexString.length) {
            ret[j] = ((hexString[i++].digitToIntOrNull(16) ?: 0) shl 4).toByte()
            ret[j] = ret[j] or ((hexString[i++].digitToIntOrNull(16) ?: 0).toByte())

            j++
        }

        return ret
    }

    @JvmStatic
    fun charArrayToBytes(chars: CharArray): ByteArray {
        val charBuffer = CharBuffer.wrap(chars)
        val byteBuffer = Charset.forName("UTF-8").encode(charBuffer)
        // The backing array can be longer than the encoded content, so only the range from
        // position to limit is copied.
        val bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit())
        // CharBuffer.wrap shares the caller's array, so this also overwrites the caller's chars
        // with NUL.
        Arrays.fill(charBuffer.array(), '\u0000')
        Arrays.fill(byteBuffer.array(), 0.toByte())

        return bytes
    }

    /**
     * Replaces only the first occurrence of olds. Returns an empty array if any argument is empty,
     * and a copy of source if olds does not occur. For example, source [1,2,3] with olds [2] and
     * news [9,9] gives [1,9,9,3].
     */
    fun replace(source: ByteArray, olds: ByteArray, news: ByteArray): ByteArray {
        if (isEmptyBytes(source) || isEmptyBytes(olds) || isEmptyBytes(news)) return ByteArray(0)
        val diff: Int = news.size - olds.size
        val ret = ByteArray(source.size + diff)
        var srcIdx = 0

        val pattern: String = olds.contentToString()

        for (i in source.indices) {
            if (source[i] == olds[0]) {
                if (i + olds.size <= source.size) {
                    val temp = Arrays.copyOfRange(source, i, i + olds.size)
                    if (pattern == temp.contentToString()) {
                        System.arraycopy(source, 0, ret, 0, srcIdx)           // 0~i copy

                        System.arraycopy(news, 0, ret, srcIdx, news.size)        // replace

                        System.arraycopy(source, i + olds.size, ret, srcIdx + news.size, source.size - (i + olds.size)) // i+replsize ~ last copy

                        Arrays.fill(temp, 0.toByte())
                        return ret
                    }
                }
            }
            // srcIdx always equals i, so at a match it is the number of bytes before that match.
            srcIdx++
        }

        return source.copyOf()
    }


    /* Check byte array empty or not */
    fun isEmptyBytes(bytes: ByteArray?): Boolean {
        return bytes == null || bytes.isEmpty()
    }


    fun toBytes(chars: CharArray, escape: Boolean): ByteArray {
        return if (!escape) {
            // Without escaping, charArrayToBytes clears the caller's array. With escaping, only
            // the escaped copy is cleared.
            NXPByteUtil.charArrayToBytes(chars)
        } else {
            NXPByteUtil.charArrayToBytes(NXPCharUtil.escape(chars))
        }
    }

    fun toBytes(chars: GetChars, escape: Boolean): ByteArray {
        // The chars are copied into a new array first, so the GetChars source itself is not
        // cleared.
        val result = CharArray(chars.length)
        chars.getChars(0, chars.length, result, 0)
        return toBytes(result, escape)
    }

    @JvmStatic
    fun base64Decode(encodeStr: String): ByteArray {
        // Flags 0 is Base64.DEFAULT. Base64.decode throws IllegalArgumentException on malformed
        // input.
        return base64Decode(encodeStr, 0)
    }

    @JvmStatic
    fun base64Decode(encodeStr: String, flags: Int): ByteArray {
        return Base64.decode(encodeStr, flags)
    }
}
