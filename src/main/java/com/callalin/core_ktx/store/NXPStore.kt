/*
 * Declares NXPStore as a singleton object with no members.
 */
package com.callalin.core_ktx.store

object NXPStore
