package com.callalin.core_ktx.methinks

/** Receives a Methinks debug message. */
interface NXPMTKStringCallback {
    fun op(result: String)
}
