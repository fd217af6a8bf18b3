/*
 * Builds the request-body map for an arena sign-in: member type, user id, base64 password, device
 * identifier and an optional map. The other two constructors delegate to the one that takes only
 * the device identifier, and the fields they don't set keep memType 0 or null. The password bytes
 * are made lazily from a copy of the char array and zero-filled once the body map has been built.
 */
package kr.co.callalin.npaccount.auth.request.model

import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.extensions.base64EncodedString

class NXPArenaUserSecurityInfoBody : UserSecurityInfoOptionalBodyInterface {
    private val deviceIdentifier: String
    private var memType = 0
    private var id: String? = null
    private var passwdChars: CharArray? = null
    private var fbBizToken: String? = null
    private var email: String? = null
    private var platformUserIdForAutoSignIn: String? = null

    /**
     * Lazy, so the conversion runs once on first access and later reads return the same array; a
     * copy of the chars is converted, and null chars give an empty array.
     */
    private val passwd: ByteArray by lazy {
        passwdChars?.let { chars ->
            NXPByteUtil.charArrayToBytes(chars.copyOf())
        } ?: ByteArray(0)
    }

    constructor(
        memType: Int,
        id: String? = null,
        passwdChars: CharArray?,
        fbBizToken: String?,
        deviceIdentifier: String,
        email: String? = null,
    ) : this(deviceIdentifier) {
        this.memType = memType
        this.id = id
        this.fbBizToken = fbBizToken
        this.passwdChars = passwdChars
        this.email = email
    }

    // Auto sign-in with a platform user id.
    constructor(deviceIdentifier: String, platformUserIdForAutoSignIn: String?) : this(deviceIdentifier) {
        this.platformUserIdForAutoSignIn = platformUserIdForAutoSignIn
    }

    /**
     * This is the only constructor that assigns the val deviceIdentifier, so the other two must
     * delegate here.
     */
    constructor(deviceIdentifier: String) {
        this.deviceIdentifier = deviceIdentifier
    }

    /**
     * hashMapOf evaluates its arguments first, so the base64 string is already built when also
     * zero-fills passwd; a null id is sent as "".
     */
    override fun getUserSecurityInfoBody(): HashMap<String, Any?> {
        return hashMapOf<String, Any?>(
            "memType" to memType,
            "userID" to id.orEmpty(),
            "passwd" to passwd.base64EncodedString(),
            "deviceIdentifier" to deviceIdentifier,
            "optional" to createOptionalInfo()
        ).also {
            // Wipe the password bytes once they have been encoded.
            passwd.fill(0)
        }
    }

    /**
     * platformType is always "arena", and each other key is added only when its value is non-null;
     * for example, only an email gives two entries.
     */
    private fun createOptionalInfo(): Map<String, String> {
        return mutableMapOf(
            "platformType" to "arena"
        ).apply {
            fbBizToken?.run { put("fbBizToken", this) }
            platformUserIdForAutoSignIn?.run { put("platformUserId", this) }
            email?.run { put("email", this) }
        }
    }
}
