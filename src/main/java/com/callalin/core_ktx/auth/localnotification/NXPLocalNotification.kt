/*
 * Declares an internal class with no members, visible only within its module.
 */
package com.callalin.core_ktx.auth.localnotification

internal class NXPLocalNotification {
}
