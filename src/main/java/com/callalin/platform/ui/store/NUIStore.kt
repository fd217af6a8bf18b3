package com.callalin.platform.ui.store

import com.callalin.platform.store.vendor.VendorHolder
import com.callalin.platform.ui.store.model.NUIVendorType

/** The store as the platform UI sees it: the app store's vendor, the one the store module picks. */
class NUIStore {
    companion object {
        /** Null when the app's store type names no vendor. */
        @JvmStatic
        val vendorType: NUIVendorType?
            get() = when (VendorHolder.getType()) {
                VendorHolder.VendorType.GOOGLE -> NUIVendorType.GOOGLE
                VendorHolder.VendorType.SAMSUNG -> NUIVendorType.SAMSUNG
                VendorHolder.VendorType.ONE -> NUIVendorType.ONE
                else -> null
            }
    }
}
