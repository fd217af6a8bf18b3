/*
 * Data holder pairing an mk value with a nullable package name.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.v2.model

@Suppress("unused")
data class NXPCheckMaintenancePackageInfo(
    val mk: String?,
    val pkg: String? // PackageName
)
