package com.callalin.core_ktx.core.networking.rpcs.bolt.model

/** The enterToy result: the service the Bolt server entered the client into. */
data class NXPInitialize(
    val svcID: String? = null,
)
