/*
 * Escapes and unescapes JSON-style character arrays, converts UTF-8 bytes to chars, and compares
 * or copies char arrays. escape and unescape build their output in a StringBuilder, copy it to a
 * new array and then overwrite the builder with NUL characters. toCharArray likewise zeroes its
 * decode buffers. No state is kept between calls.
 */
package com.callalin.core_ktx.core.utils

import android.text.GetChars
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Arrays

object NXPCharUtil {

    /* Escape Character json */
    fun escape(chars: CharArray): CharArray {
        val tmpBuilder = StringBuilder()

        for (ch in chars) {
            when (ch) {
                '"', '\\', '/' -> {
                    // The slash is escaped too, so "/" becomes "\/".
                    tmpBuilder.append('\\')
                    tmpBuilder.append(ch)
                }

                '\t' -> tmpBuilder.append('\\').append('t')
                '\b' -> tmpBuilder.append('\\').append('b')
                '\n' -> tmpBuilder.append('\\').append('n')
                '\r' -> tmpBuilder.append('\\').append('r')

                else -> {
                    if (ch.code <= 0x1F) {
                        val unicode = String.format("\\u%04x", ch.code)
                        tmpBuilder.append(unicode)
                    } else {
                        tmpBuilder.append(ch)
                    }
                }
            }
        }

        val result = CharArray(tmpBuilder.length)
        tmpBuilder.getChars(0, tmpBuilder.length, result, 0)

        /* Data Remove */
        for (i in 0 until tmpBuilder.length) tmpBuilder.setCharAt(i, '\u0000')
        return result
    }


    /* Unescape Character json */
    @JvmStatic
    fun unescape(chars: CharArray): CharArray {
        var ch: Char
        var next: Char
        val string = StringBuilder()

        var i = 0
        while (i < chars.size) {
            ch = chars[i]
            if (ch == '\\') {
                // A lone backslash at the end is read as an escaped backslash, so one backslash is
                // kept.
                next = if (i == chars.size - 1) '\\' else chars[i + 1]

                // For a known letter, ch takes the decoded character. For an unrecognised letter,
                // ch stays a backslash and the letter is skipped, so "\q" yields a single
                // backslash.
                when (next) {
                    '\\' -> ch = '\\'
                    'b' -> ch = '\b'
                    'n' -> ch = '\n'
                    'r' -> ch = '\r'
                    't' -> ch = '\t'
                    '"' -> ch = '\"'
                    '\'' -> ch = '\''
                    '/' -> ch = '/'

                    'u' -> {
                        /* a truncated escape sequence ends the conversion */
                        if (i >= chars.size - 5) {
                            break
                        } else {
                            val ch0: Char = chars[i + 2]
                            val ch1: Char = chars[i + 3]
                            val ch2: Char = chars[i + 4]
                            val ch3: Char = chars[i + 5]
                            i += 5
                            string.append(Character.toChars((ch0.toString() + ch1 + ch2 + ch3).toInt(16)))
                            i++
                            continue
                        }
                    }

                    'U' -> {
                        /* a truncated escape sequence ends the conversion */
                        if (i >= chars.size - 9) {
                            break
                        } else {
                            // Eight hex digits are parsed as a code point. Character.toChars
                            // returns a surrogate pair above 0xFFFF and throws for values beyond
                            // the Unicode range.
                            val ch0: Char = chars[i + 2]
                            val ch1: Char = chars[i + 3]
                            val ch2: Char = chars[i + 4]
                            val ch3: Char = chars[i + 5]
                            val ch4: Char = chars[i + 6]
                            val ch5: Char = chars[i + 7]
                            val ch6: Char = chars[i + 8]
                            val ch7: Char = chars[i + 9]
                            i += 9
                            string.append(Character.toChars((ch0.toString() + ch1 + ch2 + ch3 + ch4 + ch5 + ch6 + ch7).toInt(16)))
                            i++
                            continue
                        }
                    }
                }

                // Steps onto the escape letter so that the increment after the append skips it.
                i++
            }

            string.append(ch)
            i++
        }

        val result = CharArray(string.length)
        string.getChars(0, string.length, result, 0)

        /* Data Remove */
        for (idx in 0 until string.length) string.setCharAt(idx, '\u0000')
        return result
    }


    @JvmStatic
    fun getChars(chars: GetChars): CharArray {
        // Copies the full length into a new array, which the caller owns.
        val result = CharArray(chars.length)
        chars.getChars(0, chars.length, result, 0)

        return result
    }

    fun equals(chars1: CharArray, chars2: CharArray): Boolean {
        return chars1.contentEquals(chars2)
    }


    // Note: Returns true for both null and empty string
    @JvmStatic
    fun isNullOrEmpty(chars: CharArray?): Boolean {
        return chars == null || chars.isEmpty()
    }

    // Note: Returns false for both null and empty string
    @JvmStatic
    fun isNotEmpty(chars: CharArray?): Boolean {
        return !isNullOrEmpty(chars)
    }

    @JvmStatic
    fun toCharArray(bytes: ByteArray): CharArray {
        val byteBuffer = ByteBuffer.wrap(bytes)
        val charBuffer = Charset.forName("UTF-8").decode(byteBuffer)
        // As with encoding, only the range from position to limit holds decoded chars.
        val chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit())
        Arrays.fill(charBuffer.array(), '\u0000')
        // ByteBuffer.wrap shares the caller's array, so the input bytes are zeroed after decoding.
        Arrays.fill(byteBuffer.array(), 0.toByte())

        return chars
    }
}
