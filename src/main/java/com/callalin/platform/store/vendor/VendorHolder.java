/*
 * Chooses the billing vendor from the app config's store type, matched without regard to case, and
 * caches one instance for that type. get builds a new vendor only when the configured type differs
 * from the cached one. SAMSUNG and NONE both give a null vendor.
 */
package com.callalin.platform.store.vendor;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.store.vendor.google.GoogleVendor;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.one.OneVendor;

/** The vendor of the app's store type (the config's storeType): Google Play or ONE store; Samsung has none here. */
public class VendorHolder {
    public enum VendorType {GOOGLE, ONE, SAMSUNG, NONE}

    private static VendorInterface vendor;
    private static VendorType vendorType;

    /**
     * Both "Google" and "GOOGLE" give GOOGLE; a null or unknown store type falls through to NONE.
     */
    public static VendorType getType() {
        String storeType = NXPApplicationConfigManager.getInstance().getStoreType();
        if ("google".equalsIgnoreCase(storeType)) {
            return VendorType.GOOGLE;
        } else if ("one".equalsIgnoreCase(storeType)) {
            return VendorType.ONE;
        } else if ("samsung".equalsIgnoreCase(storeType)) {
            return VendorType.SAMSUNG;
        }
        return VendorType.NONE;
    }

    /**
     * Synchronized, so concurrent callers share one cached vendor.
     */
    public static synchronized VendorInterface get() {
        VendorType type = getType();
        // vendorType starts as null, so the first call always sets it; for SAMSUNG or NONE it
        // stores null as the vendor.
        if (type != vendorType) {
            vendorType = type;
            vendor = type == VendorType.GOOGLE ? new GoogleVendor() : type == VendorType.ONE ? new OneVendor() : null;
        }
        return vendor;
    }
}
