package com.callalin.core.requestpostman.constants;

/**
 * Which NXCrypto key encrypts a toy request body: COMMON the shared one, NPSN the signed-in user's.
 */
public enum NXToyCryptoType {
    COMMON, NPSN
}
