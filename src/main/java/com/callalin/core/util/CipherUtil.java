package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core_ktx.core.networking.NXPCryptoType;

/**
 * Decrypts the Kotlin layer's response bodies with NXCrypto (PRIVATE is NXCrypto's NPSN key).
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    public static byte[] decrypt(byte[] data, NXPCryptoType type, long key) {
        if (type == NXPCryptoType.NONE) {
            return data;
        }
        return new NXCrypto().decrypt(data, type == NXPCryptoType.PRIVATE ? NXToyCryptoType.NPSN : NXToyCryptoType.COMMON, key);
    }
}
