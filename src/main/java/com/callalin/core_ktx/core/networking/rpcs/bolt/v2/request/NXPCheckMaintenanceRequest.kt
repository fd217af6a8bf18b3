/*
 * Declares an empty request type with no fields, methods or behavior.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.v2.request

@Suppress("unused")
class NXPCheckMaintenanceRequest {
}
