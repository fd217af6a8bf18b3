package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The market-products answer: the product ids sold there. The list starts out empty.
 */
public class NXToyMarketProductsResult extends NXToyResult {
    public List<String> pids = new ArrayList<>();
}
