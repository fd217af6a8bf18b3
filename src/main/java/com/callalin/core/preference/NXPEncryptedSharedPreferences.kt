/*
 * Presents a SharedPreferences whose preference names stay in plain text but whose values are
 * encrypted. Each value becomes a type letter plus text: S for a string, T for a string set as
 * Gson JSON, and I, L, F and B for numbers and booleans. That text is encrypted with AES-GCM under
 * a random 256-bit key and stored as Base64 of the IV followed by the ciphertext with its tag.
 * Typed getters decrypt the value and check its letter, and the Editor encrypts on each put.
 * Listeners are wrapped so that they receive this object rather than the raw store.
 */
package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose values are stored AES-GCM encrypted (a type letter and the value as text).
 * The key is made once per store and kept in the app's private preferences "<name>.key".
 */
class NXPEncryptedSharedPreferences(context: Context, name: String) : SharedPreferences {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * Loaded once per instance. If the "<name>.key" store is cleared, a new key is made, and older
     * values then fail GCM's tag check when decrypted.
     */
    private val secretKey: SecretKey = loadKey(context.getSharedPreferences("$name.key", Context.MODE_PRIVATE))
    /**
     * Maps each caller's listener to the wrapper that was registered. unregister then hands the
     * underlying store that exact wrapper object, and this map keeps the wrapper reachable.
     */
    private val listeners = HashMap<SharedPreferences.OnSharedPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener>()

    private fun loadKey(keyStore: SharedPreferences): SecretKey {
        val stored = keyStore.getString(KEY_NAME, null)
        val bytes = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            // 32 random bytes make an AES-256 key. commit writes it to disk before any value is
            // encrypted with it.
            ByteArray(32).also {
                SecureRandom().nextBytes(it)
                keyStore.edit().putString(KEY_NAME, Base64.encodeToString(it, Base64.NO_WRAP)).commit()
            }
        }
        return SecretKeySpec(bytes, "AES")
    }

    private fun encrypt(type: Char, value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher creates a fresh random one for every value. cipher.iv
        // reads it back after init.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // Layout is 12 bytes of IV, then the ciphertext, then a 16-byte tag. putInt 5 encrypts
        // "I5", 2 bytes, giving 12 + 2 + 16 = 30 bytes and 40 Base64 characters.
        return Base64.encodeToString(cipher.iv + cipher.doFinal("$type$value".toByteArray()), Base64.NO_WRAP)
    }

    /** The stored text of [key] without its type letter, null when there is none. */
    private fun decrypt(key: String, type: Char): String? {
        val plain = decrypt(preferences.getString(key, null) ?: return null)
        // Reading a key with the wrong getter, such as getInt on a value written by putString,
        // throws ClassCastException instead of returning the default.
        if (plain[0] != type) throw ClassCastException("$key is not of type $type")
        return plain.substring(1)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first IV_SIZE bytes are the IV, and 128 is the tag length in bits. Altered data, or
        // data from another key, makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    private fun toSet(json: String): MutableSet<String> = Gson().fromJson(json, object : TypeToken<MutableSet<String>>() {}.type)

    /**
     * Each value is decoded by its own letter. S, and any letter not listed, stays a String.
     */
    override fun getAll(): MutableMap<String, *> = preferences.all.mapValues { (_, stored) ->
        val plain = decrypt(stored as String)
        val value = plain.substring(1)
        when (plain[0]) {
            'I' -> value.toInt()
            'L' -> value.toLong()
            'F' -> value.toFloat()
            'B' -> value.toBoolean()
            'T' -> toSet(value)
            else -> value
        }
    }.toMutableMap()

    override fun getString(key: String, defValue: String?): String? = decrypt(key, 'S') ?: defValue

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        decrypt(key, 'T')?.let { toSet(it) } ?: defValues

    override fun getInt(key: String, defValue: Int): Int = decrypt(key, 'I')?.toInt() ?: defValue

    override fun getLong(key: String, defValue: Long): Long = decrypt(key, 'L')?.toLong() ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = decrypt(key, 'F')?.toFloat() ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = decrypt(key, 'B')?.toBoolean() ?: defValue

    /**
     * Checks only the plain-text name, without decrypting.
     */
    override fun contains(key: String): Boolean = preferences.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        val wrapper = synchronized(listeners) {
            listeners.getOrPut(listener) {
                // The wrapper passes this object as the source, so a listener reading back through
                // it gets decrypted values.
                SharedPreferences.OnSharedPreferenceChangeListener { _, key -> listener.onSharedPreferenceChanged(this, key) }
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(wrapper)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // A listener that was never registered returns here without touching the underlying store.
        val wrapper = synchronized(listeners) { listeners.remove(listener) } ?: return
        preferences.unregisterOnSharedPreferenceChangeListener(wrapper)
    }

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String, type: Char, value: String?) = apply {
            // A null value removes the key instead of storing anything.
            if (value == null) editor.remove(key) else editor.putString(key, encrypt(type, value))
        }

        override fun putString(key: String, value: String?) = put(key, 'S', value)
        /**
         * A set is saved as its JSON array text and rebuilt by toSet when read.
         */
        override fun putStringSet(key: String, values: MutableSet<String>?) = put(key, 'T', values?.let { Gson().toJson(it) })
        override fun putInt(key: String, value: Int) = put(key, 'I', value.toString())
        override fun putLong(key: String, value: Long) = put(key, 'L', value.toString())
        override fun putFloat(key: String, value: Float) = put(key, 'F', value.toString())
        override fun putBoolean(key: String, value: Boolean) = put(key, 'B', value.toString())
        override fun remove(key: String) = apply { editor.remove(key) }
        override fun clear() = apply { editor.clear() }
        override fun commit(): Boolean = editor.commit()
        override fun apply() = editor.apply()
    }

    private companion object {
        const val KEY_NAME = "key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * A 12-byte IV is the usual nonce length for GCM.
         */
        const val IV_SIZE = 12
    }
}
