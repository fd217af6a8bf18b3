/*
 * Declares NXPTrustedDevice, a class that has no members.
 */
package com.callalin.core_ktx.security

class NXPTrustedDevice
