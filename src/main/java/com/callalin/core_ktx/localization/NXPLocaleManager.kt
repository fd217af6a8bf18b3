/*
 * Declares NXPLocaleManager, a class that has no members.
 */
package com.callalin.core_ktx.localization

class NXPLocaleManager
