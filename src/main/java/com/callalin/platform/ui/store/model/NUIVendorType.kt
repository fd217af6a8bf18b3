package com.callalin.platform.ui.store.model

// Written by issue 8 against the member list in gaps/area7.md until issue 11's own lands.
enum class NUIVendorType {
    GOOGLE, SAMSUNG, ONE
}
