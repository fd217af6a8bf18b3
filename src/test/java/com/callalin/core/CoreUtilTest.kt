/*
 * Exercises the string, JSON, date, byte, char and network helpers under Robolectric. Robolectric
 * supplies android.util.Base64, the application context and a shadow ConnectivityManager. Several
 * checks run an NX helper and its NXP or extension counterpart on the same input. The date test
 * changes the JVM's default time zone and restores it in finally, so tests that run later see the
 * original zone.
 */
package com.callalin.core

import android.net.ConnectivityManager
import android.util.Base64
import com.callalin.core.util.NXDateUtil
import com.callalin.core.util.NXJsonUtil
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.utils.NXPCharUtil
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kr.co.callalin.mdev.android.util.NXDeviceUtil
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CoreUtilTest {
    /**
     * name is nullable so the JSON test can show how each writer treats a null field.
     */
    class Model(val name: String?, val count: Int)

    @Test
    fun stringHelpersParseQueriesMaskEmailsAndRoundTripBase64() {
        /**
         * The leading ? is dropped and percent escapes are decoded, so %3D becomes an = inside the
         * value. A key with no = maps to an empty string.
         */
        assertEquals(mapOf("code" to "a b", "state" to "x=y", "flag" to ""), NXStringUtil.parseQueryString("?code=a%20b&state=x%3Dy&flag"))
        /**
         * The first two characters of the local part are kept, the four hidden ones become four
         * asterisks, and the domain stays whole.
         */
        assertEquals("ab****@mail.example", NXStringUtil.getMaskedEmail("abcdef@mail.example"))
        /**
         * An empty string counts as null and a blank one as null-or-blank; null fails isNotNull.
         */
        assertTrue(NXStringUtil.isNull("") && NXStringUtil.isNullOrBlank("  ") && !NXStringUtil.isNotNull(null))
        /**
         * The default is used when the value is empty, not only when it is null.
         */
        assertEquals("https://support.example", NXStringUtil.getOrDefault("", "https://support.example"))
        /**
         * NO_WRAP keeps the encoded text on one line. The extension function decodes the same
         * string without being given flags.
         */
        val encoded = NXStringUtil.base64EncodeStr("id|token", Base64.NO_WRAP)
        assertEquals("id|token", NXStringUtil.base64DecodeStr(encoded, Base64.NO_WRAP))
        assertEquals("id|token", encoded.base64DecodeStr())
        /**
         * A null receiver yields the empty JSON object text.
         */
        assertEquals("{}", null.orEmptyJsonString())
    }

    @Test
    fun jsonWritesNullsOnlyWhenAskedAndReadsLeniently() {
        // NXPJsonUtil writes null fields, while NXJsonUtil's default writer leaves them out.
        assertEquals("{\"name\":null,\"count\":2}", NXPJsonUtil.toJsonString(Model(null, 2)))
        assertEquals("{\"count\":2}", NXJsonUtil.toDefaultJsonString(Model(null, 2)))
        assertEquals("kim", NXJsonUtil.fromObject("{\"name\":\"kim\",\"count\":1}", Model::class.java).name)
        // Input that cannot be parsed gives null instead of an exception.
        assertNull(NXJsonUtil.fromObject("not json", Model::class.java))
        assertFalse(NXPJsonUtil.isJsonString("<html>"))
        val json = NXJsonUtil.fromJsonString("{\"code\":\"7\",\"name\":null,\"nested\":{\"a\":1}}")
        // The string "7" is read as the int 7, a JSON null as an empty string, and a nested object
        // as its JSON text.
        assertEquals(7, NXJsonUtil.getIntFromJsonObject(json, "code"))
        assertEquals("", NXJsonUtil.getStringFromJsonObject(json, "name"))
        assertEquals("{\"a\":1}", NXJsonUtil.getStringFromJsonObject(json, "nested"))
    }

    @Test
    fun datesShiftByHoursAndFormatInTheGivenZone() {
        // the community's maintenance window: KST 09:00 is PST 16:00 and EST 19:00 of the day before
        assertEquals("2024.01.09 16:00", NXDateUtil.changeHour("2024.01.10 09:00", "yyyy.MM.dd HH:mm", -17))
        assertEquals("2024.01.09 19:00", NXDateUtil.changeHour("2024.01.10 09:00", "yyyy.MM.dd HH:mm", -14))
        // A null date still yields a string in the requested pattern.
        assertTrue(NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0).matches(Regex("\\d{4}-\\d\\d-\\d\\dT.*Z")))
        // The default zone is saved here because both offset checks read the JVM-wide default
        // zone, which the test replaces.
        val saved = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"))
            // Both the property and the getter form are checked; the half-hour zone shows that
            // minutes are kept, as in -03:30.
            assertEquals("+09:00", NXPDateUtil.currentTimeZoneOffset)
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"))
            assertEquals("-03:30", NXPDateUtil.getCurrentTimeZoneOffset())
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun bytesAndCharsConvertAndWipeTheirSource() {
        // Each byte becomes two upper-case hex digits, so 10 gives 0A and -1 gives FF; parsing
        // accepts lower-case input.
        assertEquals("0AFF", NXPByteUtil.bytesToHexString(byteArrayOf(0x0A, -1)))
        assertArrayEquals(byteArrayOf(0x1A, -1), NXPByteUtil.hexStringToBytes("1aff"))
        val password = "pässword".toCharArray()
        // After conversion every char of the source array must be zero; the ä checks that a
        // non-ASCII character survives the trip through bytes.
        val bytes = NXPByteUtil.charArrayToBytes(password)
        assertTrue(password.all { it == '\u0000' })
        assertEquals("pässword", String(NXPCharUtil.toCharArray(bytes)))
        val escaped = NXPCharUtil.escape("a\"b\n\u0001".toCharArray())
        assertEquals("a\\\"b\\n\\u0001", String(escaped))
        assertEquals("a\"b\n\u0001", String(NXPCharUtil.unescape(escaped)))
        assertEquals("http://x", String(NXPCharUtil.unescape(NXPCharUtil.escape("http://x".toCharArray()))))
    }

    @Test
    fun networkErrorsAreToldApartAndWordedInTheUsersLanguage() {
        // A timeout counts as a network error and a parse error does not.
        assertTrue(NXPNetworkUtil.isNetworkError(NXPErrorCode.NETWORK_TIMEOUT.code))
        assertFalse(NXPNetworkUtil.isNetworkError(NXPErrorCode.PARSE_ERR1.code))
        // A Korean locale selects the Korean text, while fr_FR, which has no text of its own here,
        // falls back to English.
        assertEquals(NXPNetworkUtil.ResourceId.check_network.ko, NXPNetworkUtil.convertLocalizedErrorText("ko_KR", NXPErrorCode.NETWORK_UNAVAILABLE))
        assertEquals(NXPNetworkUtil.ResourceId.unknown_error.en, NXPNetworkUtil.convertLocalizedErrorText("fr_FR", NXPErrorCode.UNKNOWN_ERROR))
        val context = RuntimeEnvironment.getApplication()
        // Robolectric's default connectivity reports a network; clearing the shadow's active
        // network info makes the same check return false.
        assertTrue(NXDeviceUtil.isAvailableNetwork(context))
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NXDeviceUtil.isAvailableNetwork(context))
    }
}
