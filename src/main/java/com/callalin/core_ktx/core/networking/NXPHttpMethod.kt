package com.callalin.core_ktx.core.networking

/** The HTTP verb of a request; the name is sent as it is. */
enum class NXPHttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
