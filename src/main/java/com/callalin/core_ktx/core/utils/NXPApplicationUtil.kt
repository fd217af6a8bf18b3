/*
 * Reads typed values from the app's manifest meta-data, renders the installed manifest as indented
 * text, gets the app label and checks whether the app is in the foreground. Each typed meta-data
 * getter passes a type code to getAppMetaData, casts the result and falls back to a fixed default
 * if the lookup or the cast throws. getAndroidManifest walks the compiled manifest token by token
 * with an XmlPullParser. isRunningForeground checks the screen first and then the running-process
 * list. Apart from its type-code constants, the object holds no state.
 */
package com.callalin.core_ktx.core.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import com.callalin.core_ktx.core.log.ToyLog
import org.xmlpull.v1.XmlPullParser

object NXPApplicationUtil {
    /**
     * These type codes pick which Bundle getter getAppMetaData calls. They only need to be
     * distinct.
     */
    private const val APP_INFO_META_TYPE_INT: Int = 0
    private const val APP_INFO_META_TYPE_STRING: Int = 1
    private const val APP_INFO_META_TYPE_BOOLEAN: Int = 2
    private const val APP_INFO_META_TYPE_DOUBLE: Int = 3
    private const val APP_INFO_META_TYPE_FLOAT: Int = 4

    @JvmStatic
    fun getAppMetaDataTypeInteger(context: Context, metaName: String): Int {
        // This default is returned when the lookup throws or yields null, because casting null to
        // Int fails. A missing key still gives 0, since Bundle.getInt defaults to 0.
        var value = -1

        try {
            value = getAppMetaData(context, APP_INFO_META_TYPE_INT, metaName) as Int
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    fun getAppMetaDataTypeString(context: Context, metaName: String): String? {
        var value: String? = null

        try {
            // For a missing key getString returns null, so this cast throws and the method returns
            // null.
            value = getAppMetaData(context, APP_INFO_META_TYPE_STRING, metaName) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    fun getAppMetaDataTypeBoolean(context: Context, metaName: String): Boolean {
        var value = false

        try {
            value = getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, metaName) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    fun getAppMetaDataTypeDouble(context: Context, metaName: String): Double {
        var value = -1.0

        try {
            value = getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, metaName) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    fun getAppMetaDataTypeFloat(context: Context, metaName: String): Float {
        var value = -1f

        try {
            value = getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, metaName) as Float
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    /**
     * Returns null when the package lookup fails or the app declares no meta-data, because
     * metaData is then null and the access throws inside the try. An unknown type code also leaves
     * null.
     */
    private fun getAppMetaData(context: Context, metaType: Int, metaName: String): Any? {
        var value: Any? = null

        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            when (metaType) {
                APP_INFO_META_TYPE_INT ->
                    value = applicationInfo.metaData.getInt(metaName)
                APP_INFO_META_TYPE_STRING ->
                    value = applicationInfo.metaData.getString(metaName)
                APP_INFO_META_TYPE_BOOLEAN ->
                    value = applicationInfo.metaData.getBoolean(metaName)
                APP_INFO_META_TYPE_DOUBLE ->
                    value = applicationInfo.metaData.getDouble(metaName)
                APP_INFO_META_TYPE_FLOAT ->
                    value = applicationInfo.metaData.getFloat(metaName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    @JvmStatic
    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        return applicationInfo?.loadLabel(context.packageManager).toString()
    }

    /**
     * Emits only opening tags with their attributes. End tags produce no text and only shorten the
     * indent. Any Exception or Throwable becomes a "Manifest Read fail." message, so tags is never
     * null at the return.
     */
    fun getAndroidManifest(activity: Activity): String {
        var tags: String? = null

        try {
            val parser =
                activity.applicationContext
                    .createPackageContext(activity.packageName, 0)
                    .assets
                    .openXmlResourceParser("AndroidManifest.xml")

            val sb = StringBuilder()
            var tagText = ""
            var indent = ""
            var tagName = ""

            while (true) {
                val event = parser.nextToken()
                if (event == XmlPullParser.END_DOCUMENT) {
                    break
                }
                if (event == XmlPullParser.START_TAG) {
                    // A tag's text is flushed only when the next start tag arrives or the document
                    // ends, because its attributes are appended later in the same iteration.
                    if (tagText.isNotEmpty()) sb.append(tagText + ">\n")
                    // Each nesting level adds four spaces, so even the root tag is indented by
                    // four.
                    indent += "    "
                    tagName = parser.name
                    tagText = indent + "<" + tagName
                }

                // Continuation attributes line up under the first one. The padding is one space
                // plus one per character of the tag name, so "manifest" gives nine spaces after
                // the indent.
                var padding = " "
                for (j in 0 until tagName.length) padding += " "
                // For any event other than a start tag, attributeCount is -1, so this loop adds
                // nothing there.
                for (k in 0 until parser.attributeCount)
                    tagText += (if (k > 0) {
                        indent + padding + " android:" + parser.getAttributeName(k) + "=\"" + parser.getAttributeValue(k)
                    } else {
                        " android:" + parser.getAttributeName(k) + "=\"" + parser.getAttributeValue(k)
                    }) + if (k == parser.attributeCount - 1) "\"" else "\"\n"
                if (event == XmlPullParser.END_TAG)
                    // Removes one four-space level and never goes below an empty indent.
                    indent = indent.substring(0, if (indent.length > 3) indent.length - 4 else 0)
            }

            if (tagText.isNotEmpty()) sb.append(tagText + ">\n")
            parser.close()
            tags = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            tags = "Manifest Read fail. $e"
        } catch (e: Throwable) {
            e.printStackTrace()
            tags = "Manifest Read fail. $e"
        }

        return tags!!
    }

    fun isRunningForeground(context: Context): Boolean {
        ToyLog.d(message = "isRunningForeground. build version:${Build.VERSION.SDK_INT}")

        val pm : PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A screen that is off counts as not foreground, whatever the process state.
        val isScreenOn = pm.isScreenOn()
        if (!isScreenOn) {
            return false
        }

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false
        }

        val processList = activityManager.runningAppProcesses
        // Only processes of foreground importance count. A process that is visible but not
        // foreground is ignored.
        val topProcessList = processList.filter { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }

        // One process can host several packages, so each pkgList entry is compared with this app's
        // package name.
        topProcessList.forEach { processInfo ->
            processInfo.pkgList.forEach { processName ->
                if (processName.equals(context.packageName)) {
                    return true
                }
            }
        }

        return false
    }
}
