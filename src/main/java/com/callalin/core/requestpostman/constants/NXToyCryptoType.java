package com.callalin.core.requestpostman.constants;

/**
 * How a toy request body is encrypted: NONE is plain, COMMON uses the shared key (the key number 0),
 * NPSN uses a key derived from the signed-in user's npsn (see NXCrypto).
 */
public enum NXToyCryptoType {
    NONE, COMMON, NPSN
}
