/*
 * Holds a maintenance-check reply built on NXPResponseBase: a UTC string, start and finish times,
 * title, category, detail type, and optional OS, country, game-server and package lists.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.v2.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.v2.model.NXPCheckMaintenancePackageInfo

/**
 * Generated equals and hashCode compare the array fields by reference, not by content.
 */
data class NXPCheckMainteanceResponse(
    val utc: String?, // UTC
    val startTime: Long, // StartTime
    val finishTime: Long, // FinishTime
    val title: String?, // Title
    val category: Int, // Category
    val detailType: Int, // DetailType
    val os: Array<String>?, // Os
    val country: Array<String>?, // Country
    val gameServers: Array<String>?, // GameServers
    val packages: Array<NXPCheckMaintenancePackageInfo>? // Packages
) : NXPResponseBase()
