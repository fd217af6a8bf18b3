/*
 * Decodes a ByteBuffer's remaining bytes as UTF-8, which moves the buffer's position to its limit.
 */
package com.callalin.core_ktx.core.extensions

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

fun ByteBuffer.convertToString(): String = StandardCharsets.UTF_8.decode(this).toString()
