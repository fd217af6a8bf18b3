package com.callalin.platform.ui.store

import com.callalin.platform.ui.store.model.NUIVendorType

// Written by issue 8 against the member list in gaps/area7.md until issue 11's own lands.
class NUIStore {
    companion object {
        @JvmStatic
        var vendorType: NUIVendorType? = null
    }
}
