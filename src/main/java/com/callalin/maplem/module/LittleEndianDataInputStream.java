package com.callalin.maplem.module;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the little-endian values of the patch info files, laid out as .NET's BinaryWriter writes them:
 * unsigned 16- and 32-bit integers low byte first, and strings as UTF-8 bytes after their byte count in
 * 7-bit groups (low group first, high bit set on every group but the last).
 */
class LittleEndianDataInputStream extends FilterInputStream {
    LittleEndianDataInputStream(InputStream in) {
        super(new DataInputStream(in));
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    int readUnsignedShort() throws IOException {
        return readByte() | readByte() << 8;
    }

    long readUnsignedInt() throws IOException {
        return (readUnsignedShort() | (long) readUnsignedShort() << 16);
    }

    String readString() throws IOException {
        int length = 0;
        int b;
        int shift = 0;
        do {
            b = readByte();
            length |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        byte[] bytes = new byte[length];
        ((DataInputStream) in).readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
