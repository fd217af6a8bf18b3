/*
 * Detects an optional header at the start of a pack stream: a six-byte ASCII tag, one version byte
 * and an eight-byte little-endian length. When the tag matches, the stream is left just past the
 * header. Otherwise the stream is rewound when mark is supported, or resetRequired tells the
 * caller to reopen it.
 */
package com.callalin.maplem.module;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PackHeader {
    private static final Charset US_ASCII = StandardCharsets.US_ASCII;
    private byte[] Tag = "mApLeM".getBytes(US_ASCII);

    public int version;
    public int length;
    public boolean isNewFormat = false;
    public boolean resetRequired = false;

    public PackHeader(DataInputStream stream) throws IOException {
        // Without a header, length stays the stream's available() estimate; below six bytes,
        // nothing is read at all.
        length = stream.available();
        if (length < Tag.length) return;
        byte[] header = new byte[Tag.length];

        if (stream.markSupported()) stream.mark(Tag.length);
        stream.read(header, 0, Tag.length);

        isNewFormat = Arrays.equals(header, Tag);
        if (isNewFormat) {
            // readByte is signed, so a version byte above 127 becomes negative; the 64-bit length
            // is cast to int.
            version = stream.readByte();
            length = (int) readLong(stream);
        } else if (stream.markSupported()) {
            stream.reset();
        } else {
            // reset 지원 안하는 stream은 다른 방법 강구
            resetRequired = true;
        }
    }

    private static long readLong(DataInputStream stream) throws IOException {
        long result = 0;
        byte[] value = new byte[8];
        if (stream.read(value) == 8) {
            result = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong();
        } else {
            throw new IOException("Failed to read int");
        }
        return result;
    }
}
