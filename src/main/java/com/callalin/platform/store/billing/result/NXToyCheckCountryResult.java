package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The server's check-country answer: whether the item may be bought.
 */
public class NXToyCheckCountryResult extends NXToyResult {
    public boolean is_purchasable;
}
