/*
 * Reads package data through PackageManager: this app's target SDK, version code and id, and a
 * digest of its signing certificate as colon-separated upper-case hex or as Base64. It also checks
 * whether one fixed package is installed with a certificate whose SHA-1 matches a stored Base64
 * value, and whether any given package is enabled. Failures never throw to the caller. They return
 * fallbacks instead: 0 for the SDK, -1 for the version code, an empty string for digests, and
 * false for the checks. Both digest formats share the private getSHA1FromKeyStore.
 */
package com.callalin.core_ktx.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.callalin.core_ktx.core.log.ToyLog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object NXPPackageUtil {

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    fun getTargetSdkVersion(context: Context): Int {
        val packageName = context.packageName
        val packageManager = context.packageManager

        var targetSdkVersion = 0
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).let {
                targetSdkVersion = it.targetSdkVersion
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return targetSdkVersion
    }

    /**
     * Returns -1 when the package lookup fails, so callers can tell that apart from a real version
     * code.
     */
    fun getAppVersionCode(context: Context): Int {
        var versionCode = -1
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.let {
                versionCode = it
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    @JvmStatic
    fun getApplicationId(context: Context): String {
        return context.packageName
    }

    /**
     * Joins each digest byte as two upper-case hex digits separated by colons, so bytes 0x0A, 0xFF
     * give "0A:FF". An empty digest returns "".
     */
    fun getHexStringSHA1FromKeyStore(context: Context): String {
        val sha1FromKeyStore = getSHA1FromKeyStore(context)
        if (sha1FromKeyStore.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        sha1FromKeyStore.forEachIndexed { index, byte ->
            val hex: String = String.format("%02x", byte.toInt().and(0xff))
            sb.append(hex.uppercase(Locale.getDefault()))
            if (index < sha1FromKeyStore.size - 1) {
                sb.append(":")
            }
        }
        return sb.toString()
    }

    fun getBase64SHA1FromKeyStore(context: Context): String {
        val sha1FromKeyStore = getSHA1FromKeyStore(context)
        return if (sha1FromKeyStore.isNotEmpty()) {
            // NO_WRAP keeps the encoded digest on one line, with no trailing newline.
            Base64.encodeToString(sha1FromKeyStore, Base64.NO_WRAP)
        } else ""
    }

    @SuppressLint("PackageManagerGetSignatures")
    fun isToyControllerAppInstalled(packageManager: PackageManager): Boolean {
        try {
            val packageInfo = packageManager.
            getPackageInfo(
                "com.callalin.platform.mobile.toycontroller",
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures

            // Installed only when one of the signing certificates matches the expected SHA-1
            signatures?.let {
                val md = MessageDigest.getInstance("SHA-1")
                for (signature in it) {
                    md.update(signature.toByteArray())
                    // digest() resets md, so each signature is hashed on its own. Base64.DEFAULT
                    // ends its output with a newline, which is why the compared value carries one.
                    val currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                    if (currentSignature == "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n") {
                        return true
                    }
                }
            }

        } catch (e: Exception) {
            ToyLog.d("ToyControllerApp was not installed.")
        }

        return false
    }

    /**
     * Returns false both when the package is absent and when it is disabled, because every
     * exception is swallowed.
     */
    fun isAppEnabled(packageManager: PackageManager, packageName: String): Boolean {
        try {
            val packageInfo = packageManager.getApplicationInfo(packageName, 0)
            return packageInfo.enabled
        } catch (e: java.lang.Exception) {

        }
        return false
    }

    /**
     * Only the last signature's digest survives the loop. The result is an empty array when there
     * are no signatures or any step throws.
     */
    private fun getSHA1FromKeyStore(context: Context): ByteArray {
        var byteSHA1 = ByteArray(0)

        try {
            ToyLog.d("Get SHA1 From KeyStore with Package Name : " + context.packageName)

            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures.orEmpty()) {
                // "SHA" is the standard JCA alias for SHA-1, giving a 20-byte digest.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                byteSHA1 = md.digest()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ToyLog.d(e.stackTrace.toString())
        } catch (e: NoSuchAlgorithmException) {
            ToyLog.d(e.stackTrace.toString())
        } catch (e: Exception) {
            ToyLog.d(e.stackTrace.toString())
        }

        return byteSHA1
    }
}
