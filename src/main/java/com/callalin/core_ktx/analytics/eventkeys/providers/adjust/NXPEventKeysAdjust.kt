/*
 * Declares an internal class with no members, visible only within its module.
 */
package com.callalin.core_ktx.analytics.eventkeys.providers.adjust

internal class NXPEventKeysAdjust {
}
